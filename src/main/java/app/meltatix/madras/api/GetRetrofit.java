/*
 * Holds one shared Retrofit instance whose base URL comes from the native code and whose converter
 * is a lenient Gson.
 */
package app.meltatix.madras.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetRetrofit {
    private static GetDataFromNDK ndk = new GetDataFromNDK();

    /**
     * Static fields initialize in textual order, so ndk must stay above this line or it would
     * still be null here.
     */
    private static final String BASE_URL = ndk.getBaseUrl();
    private static Gson gson = new GsonBuilder().setLenient().create();

    /**
     * Retrofit throws IllegalArgumentException if the base URL's path does not end in "/", and
     * that would fail class initialization.
     */
    private static final Retrofit ourInstance = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();

    public static Retrofit instance() {
        return ourInstance;
    }

    private GetRetrofit() {
    }
}
