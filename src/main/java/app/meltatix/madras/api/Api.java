/*
 * Retrofit interface for the app's HTTP calls: account, book, price and part-data requests, two
 * translation services and saving test results. Every call returns an unexecuted Call, which the
 * caller runs with execute or enqueue. Most POST methods take the full target as @Url, so the
 * caller picks the endpoint at runtime. The methods with fixed paths resolve them against the
 * Retrofit instance's base URL.
 */
package app.meltatix.madras.api;

import app.meltatix.madras.models.body.BookListBody;
import app.meltatix.madras.models.body.BuyBookBody;
import app.meltatix.madras.models.body.BuyBooksByCopenBody;
import app.meltatix.madras.models.body.BuyBooksOfLevelBody;
import app.meltatix.madras.models.body.GetPartDataBody;
import app.meltatix.madras.models.body.GetPriceBody;
import app.meltatix.madras.models.body.LoginBody;
import app.meltatix.madras.models.body.LogoutBody;
import app.meltatix.madras.models.body.RegisterBody;
import app.meltatix.madras.models.body.ResetPasswordBody;
import app.meltatix.madras.models.responses.BookListResponse;
import app.meltatix.madras.models.responses.BuyBookResponse;
import app.meltatix.madras.models.responses.GetPartDataResponse;
import app.meltatix.madras.models.responses.GetPriceResponse;
import app.meltatix.madras.models.responses.GoogleTranslateResponse;
import app.meltatix.madras.models.responses.LoginResponse;
import app.meltatix.madras.models.responses.LogoutResponse;
import app.meltatix.madras.models.responses.RateAppResponse;
import app.meltatix.madras.models.responses.RegisterResponse;
import app.meltatix.madras.models.responses.ResetPasswordResponse;
import app.meltatix.madras.models.responses.SaveTagResponse;
import app.meltatix.madras.models.responses.UpdateProfileResponse;
import app.meltatix.madras.models.responses.YandexTranslateResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Api {


    @POST
    Call<LoginResponse> login(@Url String url, @Body LoginBody body);

    @POST
    Call<RegisterResponse> register(@Url String url, @Body RegisterBody body);

    @POST
    Call<ResetPasswordResponse> resetPassword(@Url String url, @Body ResetPasswordBody body);

    /**
     * The request body has the same type as the response, so the converter serializes the response
     * model itself.
     */
    @POST
    Call<UpdateProfileResponse> updateprofile(@Url String url, @Body UpdateProfileResponse body);

    /**
     * As with updateprofile, the body is an instance of the response type.
     */
    @POST
    Call<RateAppResponse> rateApp(@Url String url, @Body RateAppResponse body);

    @POST
    Call<LogoutResponse> logout(@Url String url, @Body LogoutBody body);

    @POST
    Call<BookListResponse> bookList(@Url String url, @Body BookListBody body);

    @POST
    Call<BuyBookResponse> buyBook(@Url String url, @Body BuyBookBody body);


    @POST
    Call<BuyBookResponse> buyBooksOfLevel(@Url String url, @Body BuyBooksOfLevelBody body);

    @POST
    Call<BuyBookResponse> buyBooksByCopen(@Url String url, @Body BuyBooksByCopenBody body);


    @POST
    Call<GetPriceResponse> getPrice(@Url String url, @Body GetPriceBody body);

    @POST
    Call<GetPartDataResponse> getPartData(@Url String url, @Body GetPartDataBody body);


    /**
     * The relative path resolves against the base URL, so this only reaches the translation
     * service when the interface comes from a Retrofit instance with that host.
     */
    @GET("api/v1.5/tr.json/translate")
    Call<YandexTranslateResponse> getTranslate(@Query("key") String key,@Query("lang") String lang, @Query("text") String text);


    /**
     * The "dt" key is given twice, and Retrofit appends both values, so the query carries dt twice
     * in the order of the parameters.
     */
    @GET("translate_a/single")
    Call<GoogleTranslateResponse> getGoogleTranslate(@Query("client") String client, @Query("sl") String sl,
                                                     @Query("tl") String tl, @Query("dt") String dt,
                                                     @Query("dt") String dt2,@Query("dj") String dj,
                                                     @Query("q") String q);


    @FormUrlEncoded
    @POST("SaveAzmoon")
    Call<SaveTagResponse> saveTest(
            @Field("term") String term,
            @Field("mac") String mac,
            @Field("token") String token,
            @Field("bookid") String bookid,
            @Field("azmoon_type") String azmoon_type,
            @Field("azmoon_time") String azmoon_time,
            @Field("azmoon_questions") String azmoon_questions,
            @Field("azmoon_true") String azmoon_true,
            @Field("azmoon_false") String azmoon_false,
            @Field("azmoon_none") String azmoon_none,
            @Field("azmoon_result") String azmoon_result,
            @Field("azmoon_mahdoode") String azmoon_mahdoode,
            @Field("azmoon_date") String azmoon_date
    );

}
