// Stand-in for the Cafe Bazaar in-app billing helper (IabHelper of the store's TrivialDrive-style
// util set). There is no store app here: setup succeeds, and every purchase answers unpaid (a
// failing result with no Purchase). Only a test's own call to answerPaidForTest makes the next
// purchase of that product answer paid.
package app.meltatix.madras.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /** The product a test has marked as paid for its next purchase; null outside tests. */
    private static String sPaidSkuForTest;

    int mRequestCode = -1;
    boolean mDisposed = false;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** For tests only: the next purchase of this product answers paid. */
    public static void answerPaidForTest(String sku) {
        sPaidSkuForTest = sku;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (listener != null) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * The store would show its payment screen here; the stand-in answers at once, unpaid unless a
     * test has marked this product as paid.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Answers at once; the library answers later, through handleActivityResult.
        mRequestCode = requestCode;
        if (sku != null && sku.equals(sPaidSkuForTest)) {
            sPaidSkuForTest = null;
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku, extraData));
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase not paid."), null);
        }
    }

    /** True for the request code of the purchase flow this helper launched. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // When disposed this returns false; the library throws IllegalStateException for a
        // matching code.
        return !mDisposed && requestCode == mRequestCode;
    }

    public void dispose() {
        mDisposed = true;
    }
}
