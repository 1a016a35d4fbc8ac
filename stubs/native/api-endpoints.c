/*
 * Stand-in for the app's native library api-endpoints, whose source is not part of the project.
 * It holds no original string: each function returns the route name of the server stand-in
 * (stubs/server), and the billing key is empty. JNI names for app.meltatix.madras.api.GetDataFromNDK.
 */
#include <jni.h>

#define ROUTE(name, value) \
    JNIEXPORT jstring JNICALL Java_app_meltatix_madras_api_GetDataFromNDK_##name(JNIEnv *env, jobject self) { \
        (void) self; \
        return (*env)->NewStringUTF(env, value); \
    }

ROUTE(getBaseUrl, "http://books.example/api/")
ROUTE(getKey, "")
ROUTE(getLoginEndpoint, "login")
ROUTE(getBookListEndpoint, "bookList")
ROUTE(getBuyBookEndpoint, "buyBook")
ROUTE(getBuyBooksOfLevelEndpoint, "buyBooksOfLevel")
ROUTE(getBuyBooksByCopenEndpoint, "buyBooksByCopen")
ROUTE(deleteDiscountCode, "api/v2/deleteDiscountCode")
ROUTE(setBookForUser, "api/v2/setBookForUser")
ROUTE(getGetPriceEndpoint, "getPrice")
ROUTE(getGetPartDataEndpoint, "getPartData")
ROUTE(getUpdateProfileEndpoint, "updateProfile")
ROUTE(getResetPasswordEndpoint, "resetPassword")
ROUTE(getRateAppEndpoint, "rateApp")
ROUTE(getLogoutEndpoint, "logout")
ROUTE(getRegisterEndpoint, "register")
