// Stand-in for the Cafe Bazaar in-app billing helper's Purchase: the product a paid purchase was for.
package app.meltatix.madras.util;

public class Purchase {
    String mSku;
    String mDeveloperPayload;

    /**
     * The library builds this from the store's JSON.
     */
    Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }
}
