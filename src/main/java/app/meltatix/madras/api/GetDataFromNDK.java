/*
 * Reads the base URL, a key and endpoint strings from native methods.
 */
package app.meltatix.madras.api;

public class GetDataFromNDK {
    static {
        // Runs once when the class is initialized. If the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown, so even creating the object fails.
        System.loadLibrary("api-endpoints");
    }


    public native String getBaseUrl();

    public native String getKey();

    public native String getLoginEndpoint();


    public native String getBookListEndpoint();

    public native String getBuyBookEndpoint();

    public native String getBuyBooksOfLevelEndpoint();

    public native String getBuyBooksByCopenEndpoint();

    public native String deleteDiscountCode();

    public native String setBookForUser();

    public native String getGetPriceEndpoint();

    public native String getGetPartDataEndpoint();

    public native String getUpdateProfileEndpoint();

    public native String getResetPasswordEndpoint();

    public native String getRateAppEndpoint();

    public native String getLogoutEndpoint();

    public native String getRegisterEndpoint();

}
