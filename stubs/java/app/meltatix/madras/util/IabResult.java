// Stand-in for the Cafe Bazaar in-app billing helper's IabResult (the TrivialDrive-style util
// set the app ships with the store's SDK): the response code of one billing call and its message.
package app.meltatix.madras.util;

public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The library appends or substitutes the response's description.
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
