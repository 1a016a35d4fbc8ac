/*
 * Shows the price of one level of books, lets the user apply a discount code and pay for it, then
 * reloads the user's owned book list into the local database. onCreate shows the shared progress
 * dialog and runs init, which sets up billing in the store variant and calls getCash; getCash
 * fills the price views and the percent, PriceWithDiscount and IS_BOUGHT fields that the pay
 * button reads. Font.isBazarVersion() chooses between two payment paths: in-app billing through
 * IabHelper ending in setBookForUser, or a server buyBook call that either returns a payment link
 * opened in PaymentActivity or treats the purchase as free. The successful paths all lead to
 * updateMyBooks, which rebuilds the local book table, notifies the static listeners and closes the
 * activity. The network steps share one ProgressDialog, and their callbacks dismiss it.
 */
package app.meltatix.madras.hozebook.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import app.meltatix.madras.R;
import app.meltatix.madras.api.GetDataFromNDK;
import app.meltatix.madras.buybook.PaymentActivity;
import app.meltatix.madras.hozebook.fragments.NewSathFragment;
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

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PayePay extends AppCompatActivity {
    AppCompatImageView back;
    /**
     * One progress dialog for every network step; each step shows it before its request and
     * dismisses it in the callback, so steps that overlap share its visibility.
     */
    ProgressDialog dialog;
    DatabaseManager db;
    TextView discountNum, buyText, classNameText, yourDiscountNum, feeText, newFeeText, toolbarTitle, submitCodeText;
    RelativeLayout btnPay, discountNumberParent, yourDiscountNumberParent;

    /**
     * Preferences file named Prefs, read for the token that is sent with each request.
     */
    SharedPreferences shared;
    /**
     * Level id from the intent extras: -1 when there are no extras, and 0 when the extras lack it,
     * since Bundle.getInt defaults to 0. It is sent as level_id and appears in the SKU and factor
     * strings.
     */
    int level;
    String name; // activity name to set title
    int x;
    int y;
    String sath;

    // In-app billing --------------
    String PriceWithDiscount;
    /**
     * Request code for launchPurchaseFlow; PaymentActivity is started with 123, and
     * onActivityResult first checks the variant before looking at codes.
     */
    static final int RC_REQUEST = 1;
    IabHelper mHelper;
    /**
     * Static callbacks fired once the local book table has been rebuilt; because they are static
     * they outlive this activity and are shared with whatever assigned them.
     */
    public static DownloadListener listener;
    public static DownloadListener myBooksListener;
    /**
     * True when getCash finds nothing left to pay; the pay button then only shows a message
     * instead of starting a purchase.
     */
    Boolean IS_BOUGHT = false;
    /**
     * Payment link from a submitCode response; when it is not blank, the pay button opens it
     * directly instead of calling buyBook.
     */
    String link = "";
    LinearLayout discountCodeParent;
    AppCompatEditText code;
    /**
     * Set to 1 after PaymentActivity returns RESULT_OK and to 0 after RESULT_CANCELED.
     */
    public int khardishode;
    /**
     * Shared source of the billing key and of the endpoint path used by setBookForUser.
     */
    private static GetDataFromNDK ndk = new GetDataFromNDK();


    /**
     * Integer form of data.my_price from getCash; stays 0 until that response arrives.
     */
    int finalPriceWithoutManualDiscount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paye_pay);

        // Must run before the delayed runnables, because they use dialog and the bound views.
        findView();

        // Post Delayed Handler -------------------------
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(getResources().getString(R.string.progress_message));
                dialog.setCancelable(false);
                dialog.show();

                // Post Delayed Handler -------------------------
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        init();
                    }
                }, 100);
            }
        }, 50);
    }


    /**
     * Creates the database helper, the preferences and the dialog before any view or request uses
     * them, then binds the layout views to the fields.
     */
    private void findView() {
        db = new DatabaseManager(PayePay.this);
        shared = getSharedPreferences("Prefs", 0);
        dialog = new ProgressDialog(PayePay.this);

        back = findViewById(R.id.back);
        classNameText = findViewById(R.id.classNameText);
        feeText = findViewById(R.id.feeText);
        btnPay = findViewById(R.id.paye_btn_takhfif);
        newFeeText = findViewById(R.id.newFeeText);
        yourDiscountNum = findViewById(R.id.yourDiscountNum);
        discountNum = findViewById(R.id.discountNum);
        buyText = findViewById(R.id.buyText);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        discountCodeParent = findViewById(R.id.discountCodeParent);
        discountNumberParent = findViewById(R.id.discountNumberParent);
        yourDiscountNumberParent = findViewById(R.id.yourDiscountNumberParent);
        code = findViewById(R.id.code);
        submitCodeText = findViewById(R.id.submitCodeText);
    }

    private void init() {
        // Transparent navigation bar with dark navigation icons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(-2147483632);

        }


        //  If discount can be used
        if (getIntent().getBooleanExtra("hasDiscount", false)) {
            // Only the initial visibility; getCash overrides it from my_price once the price
            // arrives.
            discountCodeParent.setVisibility(View.VISIBLE);
        }else {
            discountCodeParent.setVisibility(View.GONE);
        }


        // In-app billing ----------------------------------------------------------------------------
        if (Font.isBazarVersion()) {
            try {
                // The public key comes from ndk; any exception while building the helper or
                // starting setup is logged, and SET_HELPER stays false.
                mHelper = new IabHelper(this, ndk.getKey());
                Tools.log(TAG, "Starting setup.");
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        Tools.log(TAG, "Setup finished.");
                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            Tools.log(TAG, "Problem setting up In-app Billing: " + result);
                            SET_HELPER = false;
                        } else {
                            // Hooray, IAB is fully set up!!
                            SET_HELPER = true;
                        }
                    }
                });

            } catch (Exception e) {
                Tools.log(TAG, e.toString());
            }
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Missing extras give level -1 and an empty name; with extras present, a missing level
        // reads as 0 and name can be null.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            level = -1;
            name = "";
        } else {
            level = extras.getInt("level");
            name = extras.getString("name");
        }

        toolbarTitle.setText(String.format("خرید کامل %s", getIntent().getStringExtra("name")));
        // Only this exact name changes the buy button label.
        if (name.equals("تربیت مبلغ")){

            buyText.setText("خرید دوره");
        }

        // Must complete before paying, because it sets percent, PriceWithDiscount and IS_BOUGHT,
        // all of which the pay button depends on.
        getCash(level);


        // Checks connectivity before submitCode; when offline, an RTL snackbar is shown and
        // nothing is sent.
        submitCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.isOnline(PayePay.this)){
                    submitCode();
                }else {
                    Snackbar snackbar = Snackbar.make(v, "عدم اتصال به اینترنت", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                }
            }
        });

        // The checks run in this order: online, not already bought, then variant. Each failed
        // check shows its own right-to-left snackbar anchored on the button.
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Tools.isOnline(PayePay.this)) {
                    if (!IS_BOUGHT) {
                        if (Font.isBazarVersion()) {
                            // In-app billing -------------------------
                            if (SET_HELPER) {
                                try {
                                    // Built from level and percent: level 3 with percent 20 gives
                                    // sub_level_3_20. percent is 0 until getCash succeeds, so an
                                    // earlier click would give sub_level_3_0.
                                    SKU_PREMIUM = "sub_level_"+level+"_"+percent;
                                    Tools.log("TAG", "sub_level_"+level+"_"+percent);

                                    // The developer payload is the MAC address, an underscore and
                                    // the SKU. mPurchaseFinishedListener compares the returned SKU
                                    // with SKU_PREMIUM, so the field has to be set before this
                                    // call.
                                    mHelper.launchPurchaseFlow(PayePay.this,
                                            SKU_PREMIUM,
                                            RC_REQUEST,
                                            mPurchaseFinishedListener,
                                            Tools.getMacAddr(PayePay.this)+"_"+SKU_PREMIUM);
                                } catch (Exception e) {
                                    Tools.log("ERROR_TAG", e.toString());
                                }

                            } else {
                                Snackbar snackbar = Snackbar.make(view, "اتصال با کافه بازار برقرار نیست. لطفا کافه بازار خود را چک کنید", Snackbar.LENGTH_LONG);
                                View sbView = snackbar.getView();
                                sbView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                snackbar.show();
                            }
                        } else
                        {
                            // A blank or whitespace-only link means no submitCode response has
                            // supplied one, so buyBook asks the server for a link; otherwise the
                            // stored link opens under request 123.
                            if(link.trim().equals(""))
                                buyBook(view);
                            else
                            {
                                Intent i = new Intent(PayePay.this, PaymentActivity.class);
                                i.putExtra("link", link);
                                startActivityForResult(i,123);
                            }

                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(view, "تمام کتاب ها دریافت شده است", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        snackbar.show();
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(view, "عدم اتصال به اینترنت", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                }
            }
        });
    }

    /**
     * Discount percent from getCash; it is part of both the SKU and the factor string, and is 0
     * until the response arrives.
     */
    int percent;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Posts the MAC address and token to getPrice for the given level, then fills the views from
     * data.price, data.discount and data.my_price. A null result, or done not being true, shows a
     * server-problem toast and closes the activity.
     */
    void getCash(int lvl) {
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/getPrice/level/" + lvl)
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("token", shared.getString("token", ""))
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (result != null) {
                    // toString of a JSON boolean true is the bare text true; a JSON string "true"
                    // would print with quotes and fail this check.
                    if (result.get("done").toString().equals("true")) {
                        percent = Integer.valueOf(result.getAsJsonObject("data").get("discount").getAsString());
                        PriceWithDiscount = String.valueOf(result.getAsJsonObject("data").get("my_price").getAsString());

                        String price = result.getAsJsonObject("data").get("price").getAsString();
                        String discount = result.getAsJsonObject("data").get("discount").getAsString();
                        String myPrice = result.getAsJsonObject("data").get("my_price").getAsString();
                        finalPriceWithoutManualDiscount = result.getAsJsonObject("data").get("my_price").getAsInt();
                        // The pattern 0,000 forces at least four integer digits, grouped by three,
                        // so it is only used above 999: 12500 becomes 12,500, but 500 would become
                        // 0,500.
                        DecimalFormat formatter = new DecimalFormat("0,000");


                        discountNum.setText("%" + discount);
                        // The level is still payable when my_price is positive or the discount is
                        // 100 or more. For example, my_price 0 with discount 30 marks it as
                        // bought.
                        if (Integer.valueOf(myPrice) > 0 || Integer.valueOf(discount) >= 100) {
                            IS_BOUGHT = false;
                        } else {
                            IS_BOUGHT = true;
                        }


                        // Set Visibility for Discount's code text
                        if (Integer.valueOf(myPrice) > 0)
                            discountCodeParent.setVisibility(View.VISIBLE);
                        else
                            discountCodeParent.setVisibility(View.GONE);

                        // The billing variant recomputes the shown fee from price and discount
                        // using integer division: price 50000 with discount 20 gives 50000*80/100
                        // = 40000, shown as 40,000. The other variant shows my_price as the server
                        // sent it.
                        if (Font.isBazarVersion()) {
                            if (Integer.valueOf(myPrice) > 999)
                                newFeeText.setText(formatter.format(Integer.valueOf(price) * (100 - Integer.valueOf(discount)) / 100) + " تومان");
                            else
                                newFeeText.setText(String.valueOf(Integer.valueOf(price) * (100 - Integer.valueOf(discount)) / 100) + " " + "تومان");
                        }else {
                            if (Integer.valueOf(myPrice) > 999)
                                newFeeText.setText(formatter.format(Integer.valueOf(myPrice)) + " تومان");
                            else
                                newFeeText.setText(myPrice + " " + "تومان");
                        }


                        classNameText.setText("قیمت کامل " + name);

                        DecimalFormat formatter2 = new DecimalFormat("0,000");
                        if (Integer.valueOf(price) > 999)
                            feeText.setText(formatter2.format(Integer.valueOf(price)) + " " + "تومان ");
                        else
                            feeText.setText(price + " تومان ");

                        // A full price of 0 opens a non-cancelable dialog whose only button closes
                        // the activity.
                        if (price.equals("0")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PayePay.this);
                            builder.setMessage(getResources().getString(R.string.all_paye_book_bought_msg))
                                    .setCancelable(false)
                                    .setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        Toast.makeText(PayePay.this, getResources().getString(R.string.toast_server_problem), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    Toast.makeText(PayePay.this, getResources().getString(R.string.toast_server_problem), Toast.LENGTH_LONG).show();
                    finish();
                }

                // Runs for every outcome, including the error branches that call finish(), because
                // finishing does not close the dialog by itself.
                if (dialog != null)
                    if (dialog.isShowing())
                        dialog.dismiss();
            }
        });
    }

    /**
     * Sends the entered code and level_id to buyBook and updates the shown prices from the
     * returned factor. A blank or whitespace-only code only shows a snackbar, and no request is
     * made.
     */
    void submitCode() {
        if (code.getText().toString().trim().equals("")) {
            Snackbar snackbar = Snackbar.make(submitCodeText, "کد تخفیف وارد نشده است", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            snackbar.show();
        } else {
            // The dialog stays up until the callback's final dismiss, or until the no-link branch
            // dismisses it earlier.
            dialog.setMessage(getResources().getString(R.string.submit_info_progress));
            dialog.setCancelable(false);
            dialog.show();
            Ion.with(this)
                    .load(Tools.getMainAddress() + "api/v2/buyBook")
                    .setBodyParameter("mac", Tools.getMacAddr(this))
                    .setBodyParameter("token", shared.getString("token", "naboode"))
                    .setBodyParameter("code",code.getText().toString())
                    .setBodyParameter("level_id", level + "")
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (result != null) {
                        if (result.get("done").toString().equals("true")) {
                            Tools.log("kharid",result+"");

                            // A missing or JSON-null discount_id in the factor means the code was
                            // not applied. The message is shown, but processing continues, so the
                            // prices below are still updated from the factor.
                            if(result.getAsJsonObject("data").getAsJsonObject("factor").get("discount_id") == null || result.getAsJsonObject("data").getAsJsonObject("factor").get("discount_id").isJsonNull()) {
                                Snackbar snackbar2 = Snackbar.make(submitCodeText, "کد تخفیف وارد شده معتبر نیست", Snackbar.LENGTH_LONG);
                                View sbView2 = snackbar2.getView();
                                sbView2.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                snackbar2.show();
                            }

                            // No link means there is nothing to pay online. The dialog closes now,
                            // and updateMyBooks runs 250 ms later, which shows the dialog again.
                            if (result.getAsJsonObject("data").get("link") == null || result.getAsJsonObject("data").get("link").isJsonNull()) {
                                Tools.log("kharid","free");

                                if (dialog != null)
                                    if (dialog.isShowing())
                                        dialog.dismiss();

                                // cprice is the price before the code and price is the price after
                                // it; their difference is the saving. For example, cprice 30000
                                // and price 24000 give 6000, shown as 6,000.
                                String oldprice = result.getAsJsonObject("data").getAsJsonObject("factor").get("cprice").getAsString();
                                String newprice = result.getAsJsonObject("data").getAsJsonObject("factor").get("price").getAsString();
                                int discount = Integer.valueOf(oldprice) - Integer.valueOf(newprice);
                                DecimalFormat formatter = new DecimalFormat("0,000");

                                if (discount > 999)
                                    yourDiscountNum.setText(formatter.format(discount) + " " + "تومان");
                                else
                                    yourDiscountNum.setText(discount + " " + "تومان");

                                if (Integer.valueOf(newprice) > 999)
                                    newFeeText.setText(formatter.format(Integer.valueOf(newprice)) + " " + "تومان");
                                else
                                    newFeeText.setText(Integer.valueOf(newprice) + " " + "تومان");

                                // A positive saving swaps the level-discount row for the
                                // code-discount row; a saving of zero leaves both rows as they
                                // were.
                                if (discount > 0) {
                                    yourDiscountNumberParent.setVisibility(View.VISIBLE);
                                    discountNumberParent.setVisibility(View.GONE);
                                }

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateMyBooks();
                                    }
                                },250);
                            }
                            else {
                                // Stored so that the next pay click opens this link in
                                // PaymentActivity instead of calling buyBook again.
                                link = result.getAsJsonObject("data").get("link").getAsString();

                                String oldprice = result.getAsJsonObject("data").getAsJsonObject("factor").get("cprice").getAsString();
                                String newprice = result.getAsJsonObject("data").getAsJsonObject("factor").get("price").getAsString();
                                int discount = Integer.valueOf(oldprice) - Integer.valueOf(newprice);
                                DecimalFormat formatter = new DecimalFormat("0,000");

                                Tools.log("TAG","is here: "+ result.getAsJsonObject("data").getAsJsonObject("factor").get("price").getAsInt());
                                // A price of zero or less after the code means nothing is left to
                                // pay, so the books are refreshed at once instead of waiting for a
                                // payment.
                                if (Integer.valueOf(newprice) <= 0){
                                    Tools.log("TAG","OK");
                                    if (dialog != null)
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    updateMyBooks();
                                }
                                if (discount > 999)
                                    yourDiscountNum.setText(formatter.format(discount) + " " + "تومان");
                                else
                                    yourDiscountNum.setText(discount + " " + "تومان");

                                if (Integer.valueOf(newprice) > 999)
                                    newFeeText.setText(formatter.format(Integer.valueOf(newprice)) + " " + "تومان");
                                else
                                    newFeeText.setText(Integer.valueOf(newprice) + " " + "تومان");

                                if (discount > 0) {
                                    yourDiscountNumberParent.setVisibility(View.VISIBLE);
                                    discountNumberParent.setVisibility(View.GONE);
                                }

                                Tools.log("kharid",newprice+" "+link);
                            }

                        } else {
                            // The server message goes in through JsonElement.toString, so a string
                            // value keeps its surrounding quotes.
                            Snackbar snackbar = Snackbar.make(submitCodeText, result.get("msg").toString(), Snackbar.LENGTH_LONG);
                            View sbView = snackbar.getView();
                            sbView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                            snackbar.show();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(submitCodeText, getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        snackbar.show();
                    }
                    if (dialog != null)
                        if (dialog.isShowing())
                            dialog.dismiss();
                }
            });
        }
    }

    /**
     * After 150 ms, shows the dialog and posts level_id to buyBook without a code. A response
     * without a link refreshes the books after 250 ms; with a link, PaymentActivity starts under
     * request 123 and onActivityResult handles its result. v only anchors the snackbars for failed
     * requests.
     */
    void buyBook(View v) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(getResources().getString(R.string.progress_message));
                dialog.setCancelable(false);
                dialog.show();
                String mac = Tools.getMacAddr(PayePay.this);
                Ion.with(PayePay.this)
                        .load(Tools.getMainAddress() + "api/v2/buyBook")
                        .setBodyParameter("mac", mac)
                        .setBodyParameter("token", shared.getString("token", ""))
                        .setBodyParameter("level_id", level + "")
                        .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            // Only a JSON boolean true passes, for the same toString reason as in
                            // getCash.
                            if (result.get("done").toString().equals("true")) {
                                if(result.getAsJsonObject("data").getAsJsonObject("factor").get("discount_id") == null || result.getAsJsonObject("data").getAsJsonObject("factor").get("discount_id").isJsonNull()) {
                                    Snackbar snackbar = Snackbar.make(submitCodeText, "کد تخفیف وارد شده معتبر نیست", Snackbar.LENGTH_LONG);
                                    View sbView = snackbar.getView();
                                    sbView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                    snackbar.show();
                                }

                                Tools.log("kharid",result+"");
                                 if (result.getAsJsonObject("data").get("link") == null || result.getAsJsonObject("data").get("link").isJsonNull())
                                {
                                    Tools.log("kharid","free");

                                    if (dialog != null)
                                        if (dialog.isShowing())
                                            dialog.dismiss();

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateMyBooks();

                                        }
                                    },250);
                                }
                                else {
                                    // Kept in the field as well, so a later pay click reopens the
                                    // same link without another buyBook request.
                                    link = result.getAsJsonObject("data").get("link").getAsString();
                                    Tools.log("kharid",result.getAsJsonObject("data").getAsJsonObject("factor").get("price").getAsString()+" "+link);

                                    Intent i = new Intent(PayePay.this, PaymentActivity.class);
                                    i.putExtra("link", link);
                                    startActivityForResult(i,123);
                                }
                            } else {
                                Snackbar snackbar = Snackbar.make(v, result.get("msg").toString(), Snackbar.LENGTH_LONG);
                                View sbView = snackbar.getView();
                                sbView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                snackbar.show();
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(v, getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                            View sbView = snackbar.getView();
                            sbView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                            snackbar.show();
                        }

                        if (dialog != null)
                            if (dialog.isShowing())
                                dialog.dismiss();
                    }
                });
            }
        }, 150);
    }

    /**
     * Reports a completed billing purchase to the server with type payeh, the level id, a factor
     * made of the MAC address, _sub_level_, level and percent, and PriceWithDiscount as the price.
     * The endpoint path comes from ndk.
     */
    void setBookForUser() {

        Tools.log(TAG, "mac : " + Tools.getMacAddr(PayePay.this) + "\n" +
                "type : payeh " + "\n" +
                "id : " + String.valueOf(level) + "\n" +
                "factor : " + Tools.getMacAddr(PayePay.this) + "_sub_level_"+level+"_"+percent + "\n" +
                "price : " + PriceWithDiscount);

        Ion.with(PayePay.this)
                .load(Tools.getMainAddress() + ndk.setBookForUser())
                .setBodyParameter("mac", Tools.getMacAddr(PayePay.this))
                .setBodyParameter("token", shared.getString("token", ""))
                .setBodyParameter("type", "payeh")
                .setBodyParameter("id",String.valueOf(level))
                .setBodyParameter("factor", Tools.getMacAddr(PayePay.this) + "_sub_level_"+level+"_"+percent)
                .setBodyParameter("price", PriceWithDiscount)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Any non-null response, whatever its done value, leads to updateMyBooks; a null
                // result shows a server-problem snackbar anchored on the pay button.
                if (result != null) {
                    updateMyBooks();
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.paye_btn_takhfif), getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                }

                if (dialog != null)
                    if (dialog.isShowing())
                        dialog.dismiss();
            }
        });
    }


    // In-app billing --------------
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        // Called by IabHelper when a purchase flow ends. Failure is checked first, so purchase is
        // only read on success. A success is registered only when its SKU equals the one set by
        // the latest pay click; any other SKU is ignored.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result.isFailure()) {
                Toast.makeText(PayePay.this, getResources().getString(R.string.toast_book_buy_faild), Toast.LENGTH_LONG).show();
            } else if (purchase.getSku().equals(SKU_PREMIUM)) {
                setBookForUser();
            }

        }
    };

    /**
     * Written by the setup callback in init and read by the pay button; stays false if setup fails
     * or throws.
     */
    Boolean SET_HELPER = false;

    String TAG = "TEST_TAG";
    /**
     * SKU of the purchase started most recently; empty until the first pay click in the billing
     * variant.
     */
    String SKU_PREMIUM = "";
    boolean mIsPremium = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (Font.isBazarVersion()) {
            try {
                Tools.log(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

            }catch (Exception e){
                Tools.log("TAG",e.toString());
            }

            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Tools.log(TAG, "onActivityResult handled by IABUtil.");
            }
        }else {
            // The other variant reacts only to request 123 from PaymentActivity: RESULT_OK
            // refreshes the owned books, and RESULT_CANCELED shows the failure toast.
            if(requestCode == 123)
            {
                if(resultCode == RESULT_OK)
                {
                    khardishode = 1;
                    updateMyBooks();
                    Bundle bundle = new Bundle();
                    bundle.putInt("x", x);
                    bundle.putInt("y", y);
                    bundle.putString("sath","");
                    bundle.putInt("setVisibility", View.VISIBLE);
                    NewSathFragment sf = new NewSathFragment();
                    sf.setArguments(bundle);
                }
                if(resultCode == RESULT_CANCELED)
                {
                    Toast.makeText(PayePay.this, getResources().getString(R.string.toast_book_buy_faild), Toast.LENGTH_LONG).show();
                    khardishode = 0;
                }
            }
        }
    }


    // Update User Books from server and save in local DB
    void updateMyBooks() {
        // Shows the shared dialog; it stays up until the book list has been stored or the request
        // fails.
        dialog.setMessage(getResources().getString(R.string.progress_message));
        dialog.setCancelable(false);
        dialog.show();


        // This local variable shadows the field but reads the same Prefs file.
        final SharedPreferences shared = getSharedPreferences("Prefs", 0);
        Ion.with(PayePay.this)
                .load(Tools.getMainAddress() + "api/v2/bookList")
                .setBodyParameter("mac", Tools.getMacAddr(PayePay.this))
                .setBodyParameter("token", shared.getString("token", ""))
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // On success, the books array goes to the store method for the current variant. On
                // failure, the dialog is dismissed and the activity stays open.
                if (result != null) {
                    if (result.get("done").toString().equals("true")) {
                        JsonArray books = result.getAsJsonArray("books");
                        if (Font.isBazarVersion())
                            getMyBooksForBazar(books);
                        else
                            getMybooks(books);
                    } else {
                        Toast.makeText(PayePay.this, getResources().getString(R.string.toast_server_problem), Toast.LENGTH_LONG).show();
                        if (dialog != null)
                            if (dialog.isShowing())
                                dialog.dismiss();
                    }
                } else {
                    Toast.makeText(PayePay.this, getResources().getString(R.string.toast_server_problem), Toast.LENGTH_LONG).show();
                    if (dialog != null)
                        if (dialog.isShowing())
                            dialog.dismiss();
                }
            }
        });
    }

    /**
     * Clears the local owned-book table, parses each JSON entry into a Book with Gson, calls
     * setElementValid on it, and passes the list to dlpics2, whose onPostExecute does the database
     * inserts on the main thread.
     */
    void getMybooks(JsonArray books) {
        db.deletAllMyBook();
        ArrayList<Book> mBooks = new ArrayList<>();
        for (int i = 0; i < books.size(); i++) {
            Gson gson = new Gson();
            Book bk = new Book();
            bk = gson.fromJson(books.get(i), Book.class);
            bk.setElementValid();
            mBooks.add(bk);
        }
        new dlpics2().execute(mBooks);
    }

    /**
     * Same parsing as getMybooks, but with a fresh DatabaseManager and each book written as soon
     * as it is parsed. Then it notifies both listeners, dismisses the dialog and finishes without
     * setting a result.
     */
    void getMyBooksForBazar(JsonArray books) {
        db = new DatabaseManager(PayePay.this);
        db.deleteAllTableMyBook();
        ArrayList<Book> mBooks = new ArrayList<>();
        for (int i = 0; i < books.size(); i++) {
            Gson gson = new Gson();
            Book bk = new Book();
            bk = gson.fromJson(books.get(i), Book.class);
            bk.setElementValid();
            mBooks.add(bk);
            db.addMyBooks(bk);
        }
        if (listener != null) {
            listener.downloadCompleteListener();
        }
        if (myBooksListener != null) {
            myBooksListener.downloadCompleteListener();
        }

        if (dialog != null)
            if (dialog.isShowing())
                dialog.dismiss();
        finish();
    }


    /**
     * AsyncTask whose background step returns the list unchanged; onPostExecute inserts the books
     * and completes the refresh.
     */
    public class dlpics2 extends AsyncTask<ArrayList<Book>, String, ArrayList<Book>> {

        @Override
        protected ArrayList<Book> doInBackground(ArrayList<Book>... voids) {

            for (int i = 0; i < voids[0].size(); i++) {
            }
            return voids[0];
        }

        @Override
        protected void onPostExecute(ArrayList<Book> books) {
            // Each book is inserted, then both listeners are notified, and the activity finishes
            // with RESULT_OK so the activity that started it can see the purchase succeeded.
            for (int i = 0; i < books.size(); i++) {
                db.addMyBooks(books.get(i));
            }
            if (listener != null) listener.downloadCompleteListener();
            if (myBooksListener != null) myBooksListener.downloadCompleteListener();
            if (dialog != null)
                if (dialog.isShowing())
                    dialog.dismiss();
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();

            super.onPostExecute(books);
        }
    }

    /**
     * Fetches the image at the book's imagepath and decodes it as RGB_565, two bytes per pixel. On
     * success the book's imagepath is changed to the local picture file named after the book plus
     * .jpg, image is set to 0, and the bitmap is returned without being written. On IOException
     * the path is cleared, image becomes the exam drawable, and null is returned.
     */
    Bitmap download(Book bk) {
        Bitmap mBitmap = null;
        URL bitmapUrl = null;
        try {
            bitmapUrl = new URL(bk.getImagepath());
            HttpURLConnection connection = (HttpURLConnection) bitmapUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream input = connection.getInputStream();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            mBitmap = BitmapFactory.decodeStream(input, null, options);

            bk.setImagepath(new ManageStorage(getApplicationContext()).getPictureFile(bk.getName() + ".jpg").getAbsolutePath());
            bk.setImage(0);
        } catch (IOException e) {
            bk.setImagepath("");
            bk.setImage(R.drawable.exam);
            e.printStackTrace();
        }

        return mBitmap;
    }

    /**
     * Writes the bitmap under nameFile through ManageStorage.createPictureFile.
     */
    private void SaveImage(Bitmap finalBitmap, String nameFile) {
        ManageStorage sdCardHelper = new ManageStorage(getApplicationContext());
        sdCardHelper.createPictureFile(finalBitmap, nameFile);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposes the billing helper only in the billing variant; an exception is printed and
        // destruction continues.
        if (Font.isBazarVersion()) {
            try {
                if (mHelper != null) {
                    mHelper.dispose();
                }
                mHelper = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();

    }
}
