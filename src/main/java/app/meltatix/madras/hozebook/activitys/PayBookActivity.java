/*
 * Screen for buying a single book: it shows the price passed in the launching intent, optionally
 * checks a discount code with the server, then takes one of two payment paths chosen by
 * Font.isBazarVersion(). On that path the purchase goes through IabHelper, a successful purchase
 * is reported to the server in setBookForUser, and updateMyBooks then refreshes the local book
 * table. On the other path, buyBook opens PaymentActivity and onActivityResult passes its result
 * code back to this activity's caller. Fields such as link, SKU_PREMIUM, SET_HELPER and the shared
 * ProgressDialog connect these asynchronous callbacks, and most successful paths end by calling
 * finish().
 */
package app.meltatix.madras.hozebook.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import app.meltatix.madras.R;
import app.meltatix.madras.api.GetDataFromNDK;
import app.meltatix.madras.buybook.PaymentActivity;
import app.meltatix.madras.hozebook.interfaces.DownloadListener;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.tools.Font;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.util.IabHelper;
import app.meltatix.madras.util.IabResult;
import app.meltatix.madras.util.ManageStorage;
import app.meltatix.madras.util.Purchase;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Reads extras "level", "name", "price", "link" and "hasDiscount" from the launching intent, and
 * reports through setResult when the non-billing payment flow returns.
 */
public class PayBookActivity extends AppCompatActivity {

    RelativeLayout btnPay;
    TextView submitCodeText, classNameText, newFeeText, discountNum, yourDiscountNum, feeText;
    AppCompatEditText code;
    AppCompatImageView back;
    ProgressDialog dialog;
    DatabaseManager db;
    /**
     * Static, so whichever screen last set these gets notified after the book table is rebuilt,
     * whichever instance of this activity does the rebuild.
     */
    public static DownloadListener listener, myBooksListener;
    private static GetDataFromNDK ndk = new GetDataFromNDK();
    /**
     * level is the book id taken from the intent and is -1 when there are no extras; level and
     * percent together form the purchase SKU and the server factor string.
     */
    int level, x, y, percent;
    LinearLayout discountCodeParent;
    RelativeLayout yourDiscountNumberParent, finalFeeParent, discountNumberParent;
    SharedPreferences shared;
    public int khardishode;
    String name, sath;
    /**
     * Sent as the "price" body parameter by setBookForUser; the shown code only reads it.
     */
    String PriceWithDiscount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_book);
        Tools.log("DISCOUNT_TAG", "ON_CREATE");
        // The light-navigation-bar flag only exists from API 26, so the transparent bar and its
        // flags are applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | 0x80000000);
        }

        // The billing helper is created only on this build type; onActivityResult and onDestroy
        // check the same flag before they touch mHelper.
        if (Font.isBazarVersion()) {
            try {
                mHelper = new IabHelper(this, ndk.getKey());
                Tools.log(TAG, "Starting setup.");

                // Setup finishes asynchronously, so SET_HELPER stays false until this callback
                // runs, and a tap on pay before then shows the billing-problem snackbar.
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        Tools.log(TAG, "Setup finished.");
                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            Tools.log(TAG, "Problem setting up In-app Billing: " + result);
                            SET_HELPER = false;
                        } else {
                            SET_HELPER = true;
                        }
                    }
                });
            } catch (Exception e) {
                Tools.log(TAG, e.toString());
            }
        }
        back = (AppCompatImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no extras, level falls back to -1, while submitCode reads the same extra with a
        // default of 0.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            level = -1;
            name = "";
        } else {
            level = extras.getInt("level");
            name = extras.getString("name");
        }
        db = new DatabaseManager(this);
        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        dialog = new ProgressDialog(this);
        classNameText = (TextView) findViewById(R.id.classNameText);
        feeText = (TextView) findViewById(R.id.feeText);
        btnPay = (RelativeLayout) findViewById(R.id.paye_btn_takhfif);
        newFeeText = (TextView) findViewById(R.id.newFeeText);
        discountNum = (TextView) findViewById(R.id.discountNum);
        yourDiscountNum = (TextView) findViewById(R.id.yourDiscountNum);
        // The pattern "0,000" pads to four digits, so it is only used above 999: 25000 gives
        // "25,000", while 500 would come out as "0,500", which is why smaller values are printed
        // unformatted.
        DecimalFormat df1 = new DecimalFormat("0,000");
        // Integer.valueOf throws if the "price" extra is missing or not a whole number, so callers
        // must always pass a numeric string.
        int feehBook = Integer.valueOf(getIntent().getStringExtra("price"));
        classNameText.setText("کتاب " + getIntent().getStringExtra("name"));
        if (Integer.valueOf(feehBook) > 999)
            feeText.setText(df1.format(Integer.valueOf(feehBook)) + " تومان ");
        else
            feeText.setText(feehBook + " تومان ");
        code = (AppCompatEditText) findViewById(R.id.code);
        submitCodeText = (TextView) findViewById(R.id.submitCodeText);
        submitCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The discount code is sent only when Tools.isOnline reports a connection;
                // otherwise a right-to-left snackbar reports no network.
                if (Tools.isOnline(PayBookActivity.this)) {
                    submitCode();
                } else {
                    Snackbar snackber = Snackbar.make(view, getResources().getString(R.string.snack_no_net), Snackbar.LENGTH_LONG);
                    View snackview = snackber.getView();
                    ViewCompat.setLayoutDirection(snackber.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackber.show();
                }
            }
        });
        discountCodeParent = (LinearLayout) findViewById(R.id.discountCodeParent);
        finalFeeParent = (RelativeLayout) findViewById(R.id.finalFeeParent);
        discountNumberParent = (RelativeLayout) findViewById(R.id.discountNumberParent);
        yourDiscountNumberParent = (RelativeLayout) findViewById(R.id.yourDiscountNumberParent);
        // The discount-code input only appears when the caller sets "hasDiscount"; the default is
        // hidden.
        if (getIntent().getBooleanExtra("hasDiscount", false))
            discountCodeParent.setVisibility(View.VISIBLE);
        else
            discountCodeParent.setVisibility(View.GONE);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branch order: no network shows a snackbar, IS_BOUGHT true shows the
                // already-downloaded message, otherwise the build type picks in-app billing or
                // PaymentActivity.
                if (Tools.isOnline(PayBookActivity.this)) {
                    if (!IS_BOUGHT) {
                        if (Font.isBazarVersion()) {
                            if (SET_HELPER) {
                                try {
                                    // The SKU is stored in a field so the purchase listener can
                                    // compare it with the returned purchase; level 7 and percent
                                    // 20 give "sub_level_7_20".
                                    SKU_PREMIUM = "sub_level_" + level + "_" + percent;
                                    Tools.log("TAG", "sub_level_" + level + "_" + percent);
                                    // The developer payload is the Tools.getMacAddr value, "_" and
                                    // the SKU, which is the same string setBookForUser later sends
                                    // as "factor".
                                    mHelper.launchPurchaseFlow(PayBookActivity.this, SKU_PREMIUM, RC_REQUEST,
                                            mPurchaseFinishedListener, Tools.getMacAddr(PayBookActivity.this) + "_" + SKU_PREMIUM);
                                } catch (Exception e) {
                                    Tools.log("ERROR_TAG", e.toString());
                                }
                            } else {
                                Snackbar snackbar = Snackbar.make(v, getResources().getString(R.string.snack_cafebazzar_problem), Snackbar.LENGTH_LONG);
                                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                snackbar.show();
                            }
                        } else {
                            buyBook(v);
                        }

                    } else {
                        Snackbar snackber = Snackbar.make(v, getResources().getString(R.string.sanck_all_books_downloaded), Snackbar.LENGTH_LONG);
                        View snackview = snackber.getView();
                        ViewCompat.setLayoutDirection(snackber.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackber.show();
                    }
                } else {
                    Snackbar snackber = Snackbar.make(v, getResources().getString(R.string.snack_no_net), Snackbar.LENGTH_LONG);
                    View snackview = snackber.getView();
                    ViewCompat.setLayoutDirection(snackber.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackber.show();
                }
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Starts PaymentActivity with request code 123, which onActivityResult matches on builds
     * without in-app billing.
     */
    void buyBook(View view) {
        Intent intent = new Intent(PayBookActivity.this, PaymentActivity.class);
        // link is filled only after submitCode gets a server response that includes a link; until
        // then the link from the launching intent is used.
        if (link.trim().equals(""))
            intent.putExtra("link", getIntent().getStringExtra("link"));
        else
            intent.putExtra("link", link);
        startActivityForResult(intent, 123);
    }

    /**
     * Called only after in-app billing reports a successful purchase of the current SKU; it
     * records that purchase on the server and then reloads the user's books.
     */
    void setBookForUser() {
        Tools.log(TAG, "mac : " + Tools.getMacAddr(this)
                + "\ntoken : " + shared.getString("token", "") +
                "\ntype : payeh " + "\nid : " + level + "\nfactor : " + Tools.getMacAddr(this) +
                "_sub_level_" + level + "_" + percent + "\nprice : " + PriceWithDiscount
        );
        // The endpoint path comes from GetDataFromNDK; the body carries device id, saved token,
        // type "payeh", the book id, the factor string and PriceWithDiscount.
        Ion.with(this)
                .load(Tools.getMainAddress() + ndk.setBookForUser())
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("token", shared.getString("token", ""))
                .setBodyParameter("type", "payeh")
                .setBodyParameter("id", String.valueOf(level))
                .setBodyParameter("factor", Tools.getMacAddr(this) + "_sub_level_" + level + "_" + percent)
                .setBodyParameter("price", PriceWithDiscount)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Any parsed JSON response counts as success here, whatever its content; only a
                // missing result, such as from a network or parse error, shows the server-problem
                // snackbar.
                if (result != null) {
                    updateMyBooks();
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.paye_btn_takhfif), getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                    snackbar.getView();
                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                }

                // Closes the dialog on both outcomes; on success updateMyBooks has just shown it
                // again, so its own request starts without a visible dialog.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    IabHelper mHelper;
    /**
     * IS_BOUGHT starts false, and the shown code does not change it; SET_HELPER is written only by
     * the billing setup callback.
     */
    Boolean IS_BOUGHT = false, SET_HELPER = false;
    String TAG = "TEST_TAG";
    /**
     * link holds the payment link from the discount-code response and stays empty until one
     * arrives.
     */
    String SKU_PREMIUM = "", link = "";
    boolean mIsPremium = false;
    /**
     * Request code passed to launchPurchaseFlow, separate from the 123 used for PaymentActivity.
     */
    static final int RC_REQUEST = 1;

    /**
     * A failed purchase shows a toast; a successful one is registered only if its SKU matches the
     * SKU just launched, so a success for any other SKU does nothing.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                Toast.makeText(PayBookActivity.this, getResources().getString(R.string.toast_book_buy_faild), Toast.LENGTH_LONG).show();
            } else if (purchase.getSku().equals(SKU_PREMIUM)) {
                setBookForUser();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On billing builds every result goes first to mHelper, and only results it does not claim
        // reach the superclass.
        if (Font.isBazarVersion()) {
            // Pass on the activity result to the helper for handling
            try {
                Tools.log(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            } catch (Exception e) {
                Tools.log("TAG", e.toString());
            }
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Tools.log(TAG, "onActivityResult handled by IABUtil.");
            }
        } else {
            // Only request 123 from buyBook is handled: OK or CANCELED is passed unchanged to this
            // activity's caller and the screen closes, while any other result code leaves it open.
            if (requestCode == 123) {
                if (resultCode == RESULT_OK) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else if (resultCode == RESULT_CANCELED) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                }
            }
        }
    }

    /**
     * Shows a non-cancelable dialog, fetches the user's full book list, and hands it to the
     * build-specific method that rewrites the local table; every failure branch closes the dialog
     * itself.
     */
    void updateMyBooks() {
        dialog.setMessage(getResources().getString(R.string.progress_message));
        dialog.setCancelable(false);
        dialog.show();
        SharedPreferences shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/bookList")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("token", shared.getString("token", ""))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            // JsonElement.toString gives "true" only for a JSON boolean true; a
                            // quoted string "true" would print with quotes and fail this check.
                            if (result.get("done").toString().equals("true")) {
                                JsonArray mbooks = result.getAsJsonArray("books");
                                if (Font.isBazarVersion()) {
                                    getMyBooksForBazar(mbooks);
                                } else {
                                    getMybooks(mbooks);
                                }
                            } else {
                                Toast.makeText(PayBookActivity.this, getResources().getString(R.string.toast_server_problem), Toast.LENGTH_LONG).show();
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();
                            }

                        } else {
                            Toast.makeText(PayBookActivity.this, getResources().getString(R.string.toast_server_problem), Toast.LENGTH_LONG).show();
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                        }
                    }

                });
    }

    /**
     * Clears the table first so the result matches the server list exactly, then parses each
     * element with Gson and passes the list to dlpics2, which does the database writes.
     */
    void getMybooks(JsonArray mbooks) {
        db.deletAllMyBook();

        ArrayList<Book> allmyBooks = new ArrayList<>();
        for (int i = 0; i < mbooks.size(); i++) {
            Gson gson = new Gson();
            Book b = new Book();
            b = gson.fromJson(mbooks.get(i), Book.class);
            // Each parsed Book is passed through setElementValid before it is stored.
            b.setElementValid();
            allmyBooks.add(b);
        }
        dlpics2 dwn = new dlpics2();
        dwn.execute(allmyBooks);
    }

    /**
     * Sends the entered code for this book; the response decides whether the book is already free
     * (close with RESULT_OK) or which link and discounted price the pay button should use.
     */
    void submitCode() {
        // Only whitespace counts as empty, since the text is trimmed here, but the untrimmed text
        // is what gets sent.
        if (code.getText().toString().trim().equals("")) {
            Snackbar snackber = Snackbar.make(submitCodeText, getResources().getString(R.string.snack_empty_discount_code), Snackbar.LENGTH_LONG);
            View snackview = snackber.getView();
            ViewCompat.setLayoutDirection(snackber.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
            snackber.show();
        } else {
            dialog.setMessage(getResources().getString(R.string.submit_info_progress));
            dialog.setCancelable(false);
            dialog.show();
            Ion.with(this)
                    .load(Tools.getMainAddress() + "api/v2/buyBook")
                    .setBodyParameter("mac", Tools.getMacAddr(this))
                    .setBodyParameter("token", shared.getString("token", "naboode"))
                    .setBodyParameter("code", code.getText().toString())
                    .setBodyParameter("book_id", "" + getIntent().getIntExtra("level", 0))

                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (result != null) {
                                if (result.get("done").toString().equals("true")) {
                                    Tools.log("kharid", result + "");
                                    // A null or missing discount_id means the code was rejected;
                                    // the invalid-code snackbar appears, but the link handling
                                    // below still runs on the same response.
                                    if (result.getAsJsonObject("data").getAsJsonObject("factor").get("discount_id") == null ||
                                            result.getAsJsonObject("data").getAsJsonObject("factor").get("discount_id").isJsonNull()) {
                                        Snackbar snackber = Snackbar.make(submitCodeText, getResources().getString(R.string.snack_invalid_dissount_code), Snackbar.LENGTH_LONG);
                                        ViewCompat.setLayoutDirection(snackber.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                        snackber.show();
                                    }

                                    // No link in the data is treated as the book needing no
                                    // payment, so the caller gets RESULT_OK and the screen closes.
                                    if (result.getAsJsonObject("data").get("link") == null ||
                                            result.getAsJsonObject("data").get("link").isJsonNull()) {
                                        Tools.log("kharid", "free");

                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        Intent returnIntent = new Intent();
                                        setResult(RESULT_OK, returnIntent);
                                        finish();
                                    } else {
                                        // Saved for buyBook, which prefers this link to the one
                                        // from the intent.
                                        link = result.getAsJsonObject("data").get("link").getAsString();
                                        String cpriceStr = result.getAsJsonObject("data").getAsJsonObject("factor").get("cprice").getAsString();
                                        String priceStr = result.getAsJsonObject("data").getAsJsonObject("factor").get("price").getAsString();
                                        // Discount is cprice minus price: cprice 50000 and price
                                        // 35000 give 15000, shown as "15,000" with the suffix, and
                                        // the new fee shows as "35,000".
                                        int discount = Integer.valueOf(cpriceStr) - Integer.valueOf(priceStr);
                                        // A zero or negative final price closes the screen with
                                        // RESULT_OK, treating the book as free.
                                        if (Integer.valueOf(priceStr) <= 0) {
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            Intent returnIntent = new Intent();
                                            setResult(RESULT_OK, returnIntent);
                                            finish();
                                        }

                                        DecimalFormat df1 = new DecimalFormat("0,000");
                                        if (discount > 999)
                                            yourDiscountNum.setText(df1.format(discount) + " " + "تومان");
                                        else
                                            yourDiscountNum.setText(discount + " " + "تومان");
                                        if (Integer.valueOf(priceStr) > 999)
                                            newFeeText.setText(df1.format(Integer.valueOf(priceStr)) + " " + "تومان");
                                        else
                                            newFeeText.setText(Integer.valueOf(priceStr) + " " + "تومان");
                                        // The discount and final-fee rows are revealed only when
                                        // the code actually lowered the price.
                                        if (discount > 0) {
                                            yourDiscountNumberParent.setVisibility(View.VISIBLE);
                                            finalFeeParent.setVisibility(View.VISIBLE);
                                        }
                                        Tools.log("kharid", priceStr + " " + link);
                                    }
                                } else {
                                    // On a "done" that is not true, the server's "msg" element is
                                    // shown as it is.
                                    Snackbar snackber = Snackbar.make(submitCodeText, result.get("msg").toString(), Snackbar.LENGTH_LONG);
                                    View snackview = snackber.getView();
                                    ViewCompat.setLayoutDirection(snackber.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                    snackber.show();
                                }

                            } else {
                                Snackbar snackber = Snackbar.make(submitCodeText, getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                                View snackview = snackber.getView();
                                ViewCompat.setLayoutDirection(snackber.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                snackber.show();
                            }
                            // Runs for every response, so the dialog opened before the request
                            // always closes here.
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                        }

                    });
        }
    }

    /**
     * Takes the book list as its single parameter and returns it as it is, so the database inserts
     * and listener calls happen in onPostExecute on the main thread.
     */
    public class dlpics2 extends AsyncTask<ArrayList<Book>, String, ArrayList<Book>> {

        @Override
        protected ArrayList<Book> doInBackground(ArrayList<Book>... allMyBooks) {
            for (int i = 0; i < allMyBooks[0].size(); i++) {
            }
            return allMyBooks[0];

        }


        @Override
        protected void onPostExecute(ArrayList<Book> result) {

            for (int i = 0; i < result.size(); i++) {
                db.addMyBooks(result.get(i));
            }
            if (listener != null)
                listener.downloadCompleteListener();
            if (myBooksListener != null)
                myBooksListener.downloadCompleteListener();
            // The screen closes only if the progress dialog is still showing when the inserts
            // finish.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                finish();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Billing-build variant: recreates the DatabaseManager, clears the table through
     * deleteAllTableMyBook, and inserts each book as it is parsed instead of using dlpics2.
     */
    void getMyBooksForBazar(JsonArray mbooks) {
        db = new DatabaseManager(this);
        db.deleteAllTableMyBook();

        ArrayList<Book> allmyBooks = new ArrayList<>();
        for (int i = 0; i < mbooks.size(); i++) {
            Gson gson = new Gson();
            Book b = new Book();
            b = gson.fromJson(mbooks.get(i), Book.class);
            b.setElementValid();
            allmyBooks.add(b);
            db.addMyBooks(b);
        }
        // Listeners are notified only after every book is inserted, so they read a complete table.
        if (listener != null)
            listener.downloadCompleteListener();
        if (myBooksListener != null)
            myBooksListener.downloadCompleteListener();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Unlike dlpics2, this path closes the screen whether or not the dialog was showing.
        finish();
    }

    /**
     * Fetches the book's image URL and decodes it as RGB_565, which uses two bytes per pixel; the
     * returned Bitmap can be null if decoding fails.
     */
    Bitmap download(Book book) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(book.getImagepath());
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bm = BitmapFactory.decodeStream(is, null, options);
            ManageStorage storage = new ManageStorage(getApplicationContext());
            // Points the book at a file named after it inside ManageStorage's picture location and
            // sets image to 0, which marks that the path, not a drawable, is to be used.
            File file = storage.getPictureFile(book.getName() + ".jpg");
            book.setImagepath(file.getAbsolutePath());
            book.setImage(0);

        } catch (IOException e) {
            book.setImagepath("");
            book.setImage(R.drawable.exam);
            e.printStackTrace();
        }


        return bm;
    }

    /**
     * Hands the bitmap and file name to ManageStorage.createPictureFile, which does the writing.
     */
    private void SaveImage(Bitmap finalBitmap, String Filename) {

        ManageStorage storage = new ManageStorage(getApplicationContext());
        storage.createPictureFile(finalBitmap, Filename);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The helper exists only on billing builds, and it is set to null after disposing so a
        // later call in this instance cannot reuse it.
        if (Font.isBazarVersion()) {
            try {
                if (mHelper != null) mHelper.dispose();
                mHelper = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
