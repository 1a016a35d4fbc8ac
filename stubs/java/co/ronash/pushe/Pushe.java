// Stand-in for the Pushe push-notification SDK (co.ronash.pushe), which is not served here: there
// is no push service to register with, so initialize only logs that nothing will arrive.
package co.ronash.pushe;

import android.content.Context;
import android.util.Log;

public class Pushe {

    /** Registers the app with the push service; showDialog asks for Play services in the real SDK. */
    public static void initialize(Context context, boolean showDialog) {
        Log.d("Pushe", "initialize: no push service here, nothing will be delivered");
    }
}
