/*
 * Shows a list of levels loaded from the server and lets the user pick one from either the sath
 * tab or the paye tab. The user then enters a discount code, asks the server for the discounted
 * price, and pays. When Font.isBazarVersion() is true, payment goes through IabHelper in-app
 * billing and the purchase is then registered on the server. Otherwise the server's buyBook
 * endpoint either grants the book for free or returns a payment link that opens PaymentActivity.
 * After a successful purchase the user's book list is downloaded again and written into
 * DatabaseManager, then the activity finishes. The fields shared across these steps are levelList,
 * selectedPosition, percent, PriceWithDiscount, IS_BOUGHT, and the two progress dialogs.
 */
package app.meltatix.madras.hozebook.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.api.GetDataFromNDK;
import app.meltatix.madras.buybook.PaymentActivity;
import app.meltatix.madras.hozebook.adapter.LevelAdapter;
import app.meltatix.madras.hozebook.fragments.NewSathFragment;
import app.meltatix.madras.hozebook.interfaces.DownloadListener;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.LevelModel;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements View.OnClickListener only for the sath and paye tab views, which onClick tells apart
 * by reference; other buttons use anonymous listeners.
 */
public class CodeTakhfifActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so one instance is shared by every activity instance. It supplies the billing key
     * and the two endpoint paths used by setBookForUser and deleteDiscountCode.
     */
    private static GetDataFromNDK ndk = new GetDataFromNDK();
    TextView tv;
    TextView classNameText;
    TextView feeText;
    TextView discountNum;
    TextView newFeeText;
    RadioGroup radioGroup;
    String name;
    TextView sathText, payeText;
    RelativeLayout payeParent, sathParent;
    RecyclerView levelRV;
    LevelAdapter levelAdapter;
    AppCompatImageView back;
    int selected = -1;
    /**
     * Set by getCash from the returned price and discount. When true, the pay button only shows a
     * snackbar and starts no purchase.
     */
    Boolean IS_BOUGHT = false;
    /**
     * Tracks which tab is active; it is written only in onClick.
     */
    Boolean sathSelected = true;
    /**
     * The list object given to levelAdapter, so it is refilled in place with clear/addAll rather
     * than replaced. Its items are the same LevelModel objects held in sathList or payeList, so
     * selection flags set through the adapter live on those shared objects.
     */
    List<LevelModel> levelList = new ArrayList<>();
    List<LevelModel> sathList = new ArrayList<>();
    List<LevelModel> payeList = new ArrayList<>();
    /**
     * Index into levelList of the first selected level, set by the check button. buyBook reads it
     * to send level_id.
     */
    int selectedPosition = -1;
    String sath;
    LinearLayout detailBuyParent;
    LinearLayout submitCodeParent;
    EditText etCode;
    String code;
    /**
     * Integer discount from the getCash response. Part of the billing SKU and of the factor string
     * sent by setBookForUser.
     */
    int percent;
    /**
     * The server's my_price string, sent unchanged as the price parameter in setBookForUser.
     */
    String PriceWithDiscount;
    SharedPreferences shared;
    /**
     * Combined with percent to build the SKU and factor strings, and sent as id in setBookForUser.
     */
    int level;
    RelativeLayout btnPay;
    RelativeLayout check;
    /**
     * dialog covers the price, buy and register requests; dialog2 covers the book-list refresh.
     * Both are dismissed once books are stored.
     */
    ProgressDialog dialog;
    ProgressDialog dialog2;
    /**
     * Set to 1 when PaymentActivity returns RESULT_OK and to 0 when it returns RESULT_CANCELED.
     */
    public int codkharidshode;
    /**
     * Copied into the NewSathFragment arguments in onActivityResult.
     */
    int x, y;
    JSONArray userArray;
    TextView moshahedeKetab1;
    DatabaseManager db;
    private RadioGroup radioSexGroup;
    private RadioButton radioSexButton;
    /**
     * Becomes true only in the billing setup callback on success. Until that asynchronous callback
     * runs, the pay button reports that billing is unavailable.
     */
    Boolean SET_HELPER = false;
    IabHelper mHelper;
    String TAG = "TEST_TAG";
    /**
     * Assigned just before launchPurchaseFlow so the purchase listener can check that the finished
     * purchase is the one that was launched.
     */
    String SKU_PREMIUM = "";
    /**
     * Same value as the literal request code passed to launchPurchaseFlow and to
     * startActivityForResult for PaymentActivity.
     */
    static final int RC_REQUEST = 1;
    /**
     * Static, so these listeners are shared by all instances. Each non-null one is told after the
     * local book table has been rewritten.
     */
    public static DownloadListener listener, listener2, myBooksListener;
    boolean mIsPremium = false;
    /**
     * Called by IabHelper when a purchase ends. On failure it shows a toast. On success it acts
     * only if the SKU equals SKU_PREMIUM, and a success for any other SKU is ignored.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                Toast.makeText(CodeTakhfifActivity.this, CodeTakhfifActivity.this.getResources().getString(R.string.toast_book_buy_faild), Toast.LENGTH_LONG).show();
            } else if (purchase.getSku().equals(SKU_PREMIUM)) {

                // Records the purchase on the server, which in turn deletes the used code and
                // refreshes the book list.
                setBookForUser();


            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_takhfif);
        init();

    }

    /**
     * Sets up billing when needed, binds views, starts loading the levels, and wires the check and
     * pay buttons. The check button must succeed before paying is meaningful, because it fills
     * level, percent and price.
     */
    private void init() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(0x80000000 | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        // Billing is created only in the Bazar build, so mHelper stays null in other builds. The
        // onActivityResult and onDestroy paths follow the same Font.isBazarVersion() split.
        if (Font.isBazarVersion()) {
            try {


                //region set up IAB helper
                {
                    // The key from ndk.getKey() is passed as the helper's second constructor
                    // argument.
                    mHelper = new IabHelper(this, ndk.getKey());

                    Tools.log(TAG, "Starting setup.");

                    // Setup finishes asynchronously; the callback is the only place SET_HELPER
                    // changes.
                    this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result) {

                            Tools.log(TAG, "Setup finished.");

                            if (!result.isSuccess()) {
                                // There was a problem.

                                Tools.log(TAG, "Problem setting up In-app Billing: " + result);
                                SET_HELPER = false;

                            } else {
                                SET_HELPER = true;
                            }

                        }
                    });
                }
                //endregion

            } catch (Exception exe) {
                Tools.log(TAG, exe.toString());
            }

        }

        detailBuyParent = findViewById(R.id.detailBuyParent);
        submitCodeParent = findViewById(R.id.submitCodeParent);
        classNameText = findViewById(R.id.classNameText);
        feeText = findViewById(R.id.feeText);
        discountNum = findViewById(R.id.discountNum);
        newFeeText = findViewById(R.id.newFeeText);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        db = new DatabaseManager(this);
        // The "Prefs" file holds the login token read by every server request in this class.
        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        dialog = new ProgressDialog(this);
        dialog2 = new ProgressDialog(this);
        tv = findViewById(R.id.paye_text_takhfif);
        btnPay = findViewById(R.id.paye_btn_takhfif);
        moshahedeKetab1 = findViewById(R.id.moshahedeKetab1);
        check = findViewById(R.id.check);
        radioSexGroup = findViewById(R.id.radiosath);
        etCode = findViewById(R.id.code);
        payeText = findViewById(R.id.payeText);
        payeParent = findViewById(R.id.payeParent);
        sathText = findViewById(R.id.sathText);
        sathParent = findViewById(R.id.sathParent);
        // Both tabs route to onClick below, which swaps the adapter's contents.
        sathParent.setOnClickListener(this);
        payeParent.setOnClickListener(this);

        levelRV = findViewById(R.id.levelRV);
        // The adapter keeps this levelList instance, so later changes followed by
        // notifyDataSetChanged update the grid.
        levelAdapter = new LevelAdapter(CodeTakhfifActivity.this, levelList);

        levelRV.setAdapter(levelAdapter);
        // Three columns laid out right to left.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        levelRV.setLayoutManager(layoutManager);
        levelRV.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // Asynchronous; until it returns, levelList is empty and the check button always reports
        // that no level is selected.
        levelGetData();

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any selected item in the visible list counts, so selections are only checked
                // within the current tab.
                Boolean isSelect = false;
                for (int i = 0; i < levelList.size(); i++) {
                    if (levelList.get(i).isSelected()) {
                        isSelect = true;
                    }
                }
                // Three error cases are checked in order: no level and no code, no level only, and
                // no code only. The trim means a code of spaces counts as empty, though the
                // untrimmed text is what gets sent.
                if (!isSelect && etCode.getText().toString().trim().equals("")) {
                    Snackbar snackbar2 = Snackbar.make(view, getResources().getString(R.string.snack_select_sath_paye_requierd), Snackbar.LENGTH_LONG);
                    View snackbarView2 = snackbar2.getView();
                    ViewCompat.setLayoutDirection(snackbar2.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar2.show();
                } else if (!isSelect) {
                    Snackbar snackbar2 = Snackbar.make(view, getResources().getString(R.string.snack_select_sath_payeh_rqueierd_2), Snackbar.LENGTH_LONG);
                    View snackbarView2 = snackbar2.getView();
                    ViewCompat.setLayoutDirection(snackbar2.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar2.show();
                } else if (etCode.getText().toString().trim().equals("")) {
                    Snackbar snackbar2 = Snackbar.make(view, "وارد کردن کد الزامیست", Snackbar.LENGTH_LONG);
                    View snackbarView2 = snackbar2.getView();
                    ViewCompat.setLayoutDirection(snackbar2.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar2.show();
                } else {
                    // Stops at the first selected item, so if several are selected the lowest
                    // index wins.
                    for (int i = 0; i < levelList.size(); i++) {
                        if (levelList.get(i).isSelected()) {
                            selectedPosition = i;
                            break;
                        }
                    }
                    getCash(levelList.get(selectedPosition).getId(), levelList.get(selectedPosition).getName(), etCode.getText().toString(), view);
                }


            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (IS_BOUGHT != true) {

                    if (Font.isBazarVersion()) {
                        if (SET_HELPER) {
                            try {
                                // For example, level 3 with percent 20 gives SKU "level_3_20". The
                                // developer payload is the MAC string followed by "_level_3_20",
                                // the same string setBookForUser later sends as factor.
                                SKU_PREMIUM = "level_" + level + "_" + percent;
                                mHelper.launchPurchaseFlow(CodeTakhfifActivity.this, "level_" + level + "_" + percent, 1, mPurchaseFinishedListener,
                                        Tools.getMacAddr(CodeTakhfifActivity.this) + "_level_" + level + "_" + percent);

                            } catch (Exception exe) {

                                // Launch errors are only logged, and the user gets no message.
                                Tools.log("ERROR_TAG", exe.toString());
                            }
                        } else {
                            Snackbar snackbar2 = Snackbar.make(view, "اتصال با کافه بازار برقرار نیست. لطفا کافه بازار خود را چک کنید", Snackbar.LENGTH_LONG);
                            ViewCompat.setLayoutDirection(snackbar2.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar2.show();
                        }

                    } else {
                        // The non-Bazar build buys through the server, which may return a payment
                        // link.
                        buyBook(view);
                    }

                } else {
                    // Reached when getCash set IS_BOUGHT.
                    Snackbar snackbar2 = Snackbar.make(view, "تمام کتاب ها دریافت شده است", Snackbar.LENGTH_LONG);
                    View snackbarView2 = snackbar2.getView();
                    ViewCompat.setLayoutDirection(snackbar2.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar2.show();
                }
            }
        });


    }

    /**
     * Loads every level with a GET request. An item with sath "1" and payeh "0" goes into sathList
     * and also into levelList, because the sath tab is shown first. An item with sath "0" and
     * payeh "1" goes only into payeList. Any other combination is dropped. A null response leaves
     * all lists empty, and the exception argument is not examined.
     */
    private void levelGetData() {


        Ion.with(CodeTakhfifActivity.this).load(Tools.getMainAddress() + "api/v2/getAllPayeh").asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {

                if (jsonObject != null) {
                    for (int i = 0; i < jsonObject.getAsJsonArray("msg").size(); i++) {
                        LevelModel levelModel = new LevelModel();
                        levelModel.setId(jsonObject.getAsJsonArray("msg").get(i).getAsJsonObject().get("id").getAsInt());
                        levelModel.setName(jsonObject.getAsJsonArray("msg").get(i).getAsJsonObject().get("name").getAsString());
                        levelModel.setSath(jsonObject.getAsJsonArray("msg").get(i).getAsJsonObject().get("sath").getAsString());
                        levelModel.setPaye(jsonObject.getAsJsonArray("msg").get(i).getAsJsonObject().get("payeh").getAsString());

                        if (levelModel.getSath().equals("1") && levelModel.getPaye().equals("0")) {
                            sathList.add(levelModel);
                            levelList.add(levelModel);
                        } else if (levelModel.getSath().equals("0") && levelModel.getPaye().equals("1")) {
                            payeList.add(levelModel);
                        }


                    }

                    // Only the sath entries are in levelList at this point; payeList is shown
                    // after the paye tab is tapped.
                    levelAdapter.notifyDataSetChanged();

                }

            }
        });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump interceptors apply to views inflated by this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Requests the price of one level as a GET, with the MAC, the token (empty if absent) and the
     * code. The code goes through Uri.encode so characters such as spaces or & stay inside the
     * query value. On success it fills the price panel, sets percent, PriceWithDiscount and
     * IS_BOUGHT, and switches from the code panel to the detail panel. On any failure it shows a
     * snackbar. The dialog is dismissed in every case.
     */
    void getCash(int level_id, final String name, String code, final View view) {
        dialog.setMessage(getResources().getString(R.string.progress_message));
        dialog.setCancelable(false);
        dialog.show();
        Tools.log("tag", "mac: " + Tools.getMacAddr(this) + " --- code: " + code + " --- level_id: " + level_id);
        Ion.with(this).load(Tools.getMainAddress() + "api/v2/getPrice/level/" + level_id + "?mac=" + Tools.getMacAddr(this) + "&token=" + shared.getString("token", "")
                + "&code=" + Uri.encode(code)).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject object) {
                if (object != null) {
                    Tools.log("CodeTakhfifActivity2", "" + object);

                    // The JsonElement is compared through toString, so only a JSON boolean true
                    // (or a bare true) matches; a JSON string "true" prints with quotes and does
                    // not.
                    if (object.get("done").toString().equals("true")) {
                        percent = Integer.valueOf(object.getAsJsonObject("data").get("discount").getAsString());
                        PriceWithDiscount = String.valueOf(object.getAsJsonObject("data").get("my_price").getAsString());
                        String price = object.getAsJsonObject("data").get("price").getAsString();
                        String discount = object.getAsJsonObject("data").get("discount").getAsString();
                        String newPrice = object.getAsJsonObject("data").get("my_price").getAsString();
                        Tools.log("discountCodeResult", object.getAsJsonObject("data").toString());
                        // A full discount changes the button label.
                        if (discount.equals("100")) {
                            moshahedeKetab1.setText("دریافت کتاب ها");
                        }

                        classNameText.setText("قیمت کامل " + name);
                        discountNum.setText("%" + discount);
                        // The pattern "0,000" groups by three but also forces at least four
                        // integer digits, so it is used only above 999. For example, 25000 becomes
                        // "25,000", while 50 would become "0,050", which is why smaller values are
                        // shown raw.
                        DecimalFormat formatter = new DecimalFormat("0,000");

                        if (Integer.valueOf(price) > 999) {
                            feeText.setText(formatter.format(Integer.valueOf(price)) + " " + "تومان ");
                        } else {
                            feeText.setText(price + " " + "تومان ");
                        }
                        DecimalFormat formatter2 = new DecimalFormat("0,000");
                        if (Integer.valueOf(newPrice) > 999) {
                            newFeeText.setText(formatter2.format(Integer.valueOf(newPrice)) + " " + "تومان");
                        } else if (Integer.valueOf(newPrice) == 0) {

                            newFeeText.setText("رایگان");
                        } else {
                            newFeeText.setText(newPrice + " " + "تومان");
                        }

                        // For example, new price 0 with discount 0 sets IS_BOUGHT to true, so
                        // paying is blocked. New price 0 with discount 100 sets it to false, so
                        // the pay flow still runs.
                        if (Integer.valueOf(newPrice) <= 0 && Integer.valueOf(discount) < 100) {
                            IS_BOUGHT = true;
                        } else {
                            IS_BOUGHT = false;
                        }
                        ;
                        // The code entry panel is hidden and the price details are shown in its
                        // place.
                        submitCodeParent.setVisibility(View.GONE);
                        detailBuyParent.setVisibility(View.VISIBLE);
                        if (price.equals("0")) {

                        }
                    } else {
                        // On done false, the server's msg string is shown.
                        Snackbar snackbar2 = Snackbar.make(view, object.get("msg").getAsString(), Snackbar.LENGTH_LONG);
                        View snackbarView2 = snackbar2.getView();
                        ViewCompat.setLayoutDirection(snackbar2.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar2.show();
                    }

                } else {
                    Snackbar snackbar2 = Snackbar.make(view, CodeTakhfifActivity.this.getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                    View snackbarView2 = snackbar2.getView();
                    ViewCompat.setLayoutDirection(snackbar2.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar2.show();
                }
                // This local view shadows the parameter and refers to the focused view, whose
                // window token is needed to hide the keyboard.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Runs after every branch, so the dialog shown at the top of getCash is always
                // closed.
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Posts a buy request with the MAC, the token ("naboode" if absent), the raw code text and the
     * selected level's id. If the response's data.link is JSON null, the purchase is treated as
     * free and the book list is refreshed. Otherwise the link opens PaymentActivity with request
     * code 1, whose result is handled in onActivityResult.
     */
    void buyBook(final View view) {
        dialog.setMessage(CodeTakhfifActivity.this.getResources().getString(R.string.progress_message));
        dialog.setCancelable(false);
        dialog.show();
        String mac = Tools.getMacAddr(CodeTakhfifActivity.this);
        Ion.with(CodeTakhfifActivity.this)
                .load(Tools.getMainAddress() + "api/v2/buyBook")
                .setBodyParameter("mac", mac)
                .setBodyParameter("token", shared.getString("token", "naboode"))
                .setBodyParameter("code", etCode.getText().toString())
                .setBodyParameter("level_id", "" + levelList.get(selectedPosition).getId())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject object) {
                        if (object != null) {
                            if (object.get("done").toString().equals("true")) {
                                Tools.log("kharid", "" + object);
                                // isJsonNull matches a link key that is present with the value
                                // null.
                                if (object.getAsJsonObject("data").get("link").isJsonNull()) {
                                    Tools.log("kharid", "free");
                                    if (dialog != null) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    updateMyBooks();
                                } else {
                                    String link = object.getAsJsonObject("data").get("link").getAsString();
                                    Tools.log("kharid", object.getAsJsonObject("data").getAsJsonObject("factor").get("price").getAsString() + " " + link);
                                    Intent linkIntent = new Intent(CodeTakhfifActivity.this, PaymentActivity.class);
                                    linkIntent.putExtra("link", link);
                                    // The result comes back later through onActivityResult; the
                                    // dialog is closed at the end of this callback.
                                    startActivityForResult(linkIntent, 1);
                                }

                            } else {
                                Snackbar snackbar2 = Snackbar.make(view, object.get("msg").toString(), Snackbar.LENGTH_LONG);
                                View snackbarView2 = snackbar2.getView();
                                ViewCompat.setLayoutDirection(snackbar2.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                snackbar2.show();
                            }

                        } else {
                            Snackbar snackbar2 = Snackbar.make(view, CodeTakhfifActivity.this.getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                            View snackbarView2 = snackbar2.getView();
                            ViewCompat.setLayoutDirection(snackbar2.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar2.show();
                        }
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * Registers a completed billing purchase on the server. It posts type "sath", the level as id,
     * the same factor string used as the billing payload, and the discounted price. Any non-null
     * response counts as success, without its content being read, and leads to deleting the code
     * and refreshing the books.
     */
    void setBookForUser() {
        Ion.with(CodeTakhfifActivity.this).load(Tools.getMainAddress() + ndk.setBookForUser())
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("token", shared.getString("token", "naboode"))
                .setBodyParameter("type", "sath")
                .setBodyParameter("id", String.valueOf(level))
                .setBodyParameter("factor", Tools.getMacAddr(CodeTakhfifActivity.this) + "_level_" + level + "_" + percent)
                .setBodyParameter("price", PriceWithDiscount)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {

                            deleteDiscountCode();
                            updateMyBooks();
                        } else {
                            // No view is passed into this method, so the snackbar is anchored to
                            // the pay button found by id.
                            Snackbar snackbar2 = Snackbar.make(findViewById(R.id.paye_btn_takhfif), CodeTakhfifActivity.this.getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                            View snackbarView2 = snackbar2.getView();
                            ViewCompat.setLayoutDirection(snackbar2.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar2.show();

                        }
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Font.isBazarVersion()) {
            Tools.log(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

// Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Tools.log(TAG, "onActivityResult handled by IABUtil.");
            }

        } else {
            switch (requestCode) {
                case 1: // BUY
                    if (resultCode == RESULT_OK) {
                        // A successful payment refreshes the book list, which ends by finishing
                        // the activity.
                        codkharidshode = 1;
                        updateMyBooks();
                        Bundle bundle = new Bundle();
                        bundle.putInt("x", x);
                        bundle.putInt("y", y);
                        bundle.putString("sath", "");
                        // The fragment has no view yet, so its button is hidden through its
                        // "setVisibility" argument (0 hides it), as PayePay does.
                        bundle.putInt("setVisibility", 0);
                        // The fragment only receives its arguments here.
                        NewSathFragment sathFragment = new NewSathFragment();
                        sathFragment.setArguments(bundle);
                    }
                    // A cancelled payment only shows a toast and keeps the activity open.
                    if (resultCode == RESULT_CANCELED) {
                        Toast.makeText(this, getResources().getString(R.string.toast_sath_buy_faild), Toast.LENGTH_LONG).show();
                        codkharidshode = 0;
                    }
                    break;
            }
        }
    }

    /**
     * Posts the current code text to the delete endpoint. The response and any error are ignored,
     * so this does not wait for or report failure.
     */
    void deleteDiscountCode() {
        Ion.with(CodeTakhfifActivity.this).load(Tools.getMainAddress() + ndk.deleteDiscountCode())
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("token", shared.getString("token", "naboode"))
                .setBodyParameter("code", etCode.getText().toString())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                    }
                });
    }

    /**
     * Downloads the user's full book list and hands it to the variant-specific store method, which
     * dismisses the dialogs and finishes the activity. On done false or a null response, only a
     * toast is shown and dialog2 is closed, so the activity stays open.
     */
    void updateMyBooks() {
        dialog2.setMessage(getResources().getString(R.string.download_books_progress_msg));
        dialog2.setCancelable(false);
        dialog2.show();
        // Re-reads the same "Prefs" file; unlike the other requests, a missing token is sent here
        // as an empty string.
        SharedPreferences s = getSharedPreferences("Prefs", MODE_PRIVATE);
        Ion.with(CodeTakhfifActivity.this).load(Tools.getMainAddress() + "api/v2/bookList")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("token", s.getString("token", ""))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {

                            if (result.get("done").toString().equals("true")) {

                                // Both branches rewrite the local table from this array.
                                JsonArray books = result.getAsJsonArray("books");
                                if (Font.isBazarVersion()) {
                                    getMyBooksForBazar(books);
                                } else {
                                    getMybooks(books);
                                }
                            } else {
                                Toast.makeText(CodeTakhfifActivity.this, getResources().getString(R.string.toast_server_problem), Toast.LENGTH_LONG).show();
                                if (dialog2 != null) {
                                    if (dialog2.isShowing()) {
                                        dialog2.dismiss();
                                    }
                                }

                            }
                        } else {
                            Toast.makeText(CodeTakhfifActivity.this, getResources().getString(R.string.toast_server_problem), Toast.LENGTH_LONG).show();
                            if (dialog2 != null) {
                                if (dialog2.isShowing()) {
                                    dialog2.dismiss();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Replaces the local book table with the server list. Each element is parsed with Gson into a
     * Book, setElementValid is run on it, and it is stored. An empty array leaves the table empty.
     * Both dialogs are then dismissed and the activity finishes.
     */
    void getMybooks(JsonArray books) {
        List<Book> bookList = new ArrayList<>();
        // Clearing first makes the table match the server list, with no duplicates of books
        // already stored.
        db.deletAllMyBook();
        for (int i = 0; i < books.size(); i++) {

            Gson gson = new Gson();

            Book book = new Book();

            book = gson.fromJson(books.get(i), Book.class);

            book.setElementValid();

            bookList.add(book);

            db.addMyBooks(book);

        }

        if (dialog2 != null) {
            if (dialog2.isShowing()) {
                dialog2.dismiss();
            }
        }


        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }


        finish();

    }

    /**
     * Same replacement as getMybooks, but with a fresh DatabaseManager and deleteAllTableMyBook
     * for clearing. Afterwards it tells listener2 and myBooksListener, but not listener, before
     * dismissing the dialogs and finishing.
     */
    void getMyBooksForBazar(JsonArray books) {
        db = new DatabaseManager(this);
        db.deleteAllTableMyBook();
        List<Book> bookList = new ArrayList<>();
        for (int i = 0; i < books.size(); i++) {

            Gson gson = new Gson();

            Book book = new Book();

            book = gson.fromJson(books.get(i), Book.class);

            book.setElementValid();

            bookList.add(book);

            db.addMyBooks(book);


        }
        if (listener2 != null) {
            listener2.downloadCompleteListener();
        }
        if (myBooksListener != null) {
            myBooksListener.downloadCompleteListener();
        }


        if (dialog2 != null) {
            if (dialog2.isShowing()) {
                dialog2.dismiss();
            }
        }


        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        finish();

    }

    /**
     * Reads the asset j.json into one UTF-8 string and returns null on IOException. The buffer is
     * sized by available() and filled with a single read call.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("j.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public void onClick(View view) {
        // Switching tabs clears the selection flags in both lists, so no hidden selection survives
        // into the other tab and the check button sees only fresh choices. levelList is then
        // refilled in place from the chosen list.
        if (view == payeParent) {
            sathSelected = false;
            payeParent.setBackgroundResource(R.drawable.view_demo_bg);
            payeText.setTextColor(getResources().getColor(R.color.transparent));
            sathParent.setBackgroundResource(R.drawable.disable_bg);
            sathText.setTextColor(getResources().getColor(R.color.graySoft));

            for (int i = 0; i < sathList.size(); i++) {
                sathList.get(i).setSelected(false);
            }
            for (int i = 0; i < payeList.size(); i++) {
                payeList.get(i).setSelected(false);
            }

            levelList.clear();
            levelList.addAll(payeList);
            levelAdapter.notifyDataSetChanged();
        } else if (view == sathParent) {
            sathSelected = true;
            sathParent.setBackgroundResource(R.drawable.view_demo_bg);
            sathText.setTextColor(getResources().getColor(R.color.transparent));
            payeParent.setBackgroundResource(R.drawable.disable_bg);
            payeText.setTextColor(getResources().getColor(R.color.graySoft));

            for (int i = 0; i < sathList.size(); i++) {
                sathList.get(i).setSelected(false);
            }
            for (int i = 0; i < payeList.size(); i++) {
                payeList.get(i).setSelected(false);
            }
            levelList.clear();
            levelList.addAll(sathList);
            levelAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Background task that downloads and saves each book's cover image. On the UI thread it then
     * stores the books, tells all three non-null listeners, and closes dialog2.
     */
    public class dlpics2 extends AsyncTask<ArrayList<Book>, String, ArrayList<Book>> {

        @Override
        protected ArrayList<Book> doInBackground(ArrayList<Book>... params) {

            // download rewrites each book's image path and image fields before onPostExecute
            // stores the same objects.
            for (int i = 0; i < params[0].size(); i++) {
                Bitmap bitmap = download(params[0].get(i));
                SaveImage(bitmap, params[0].get(i).getName());
            }

            return params[0];
        }

        @Override
        protected void onPostExecute(ArrayList<Book> books) {

            for (int i = 0; i < books.size(); i++) {
                db.addMyBooks(books.get(i));
            }
            if (listener != null) {
                listener.downloadCompleteListener();
            }

            if (listener2 != null) {
                listener2.downloadCompleteListener();
            }

            if (myBooksListener != null) {
                myBooksListener.downloadCompleteListener();
            }


            if (dialog2 != null) {
                if (dialog2.isShowing()) {
                    dialog2.dismiss();
                    // The activity finishes only if dialog2 was still showing.
                    finish();

                }
            }


            super.onPostExecute(books);
        }

    }

    /**
     * Fetches the cover from the book's image URL and decodes it as RGB_565, which uses two bytes
     * per pixel. On success the book's path is pointed at the local file named after the book plus
     * ".jpg", and its image is set to 0. On IOException the path is emptied, a drawable fallback
     * is set, and null is returned.
     */
    Bitmap download(Book book) {
        Bitmap bmp = null;
        try {

            URL url = new URL(book.getImagepath());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            // getting bitmap from url
            InputStream input = connection.getInputStream();
            // Decode Bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bmp = BitmapFactory.decodeStream(input, null, options);
            // Only the file path is computed here; SaveImage writes the bitmap afterwards.
            String imageStorageAdd = new ManageStorage(getApplicationContext()).getPictureFile(book.getName() + ".jpg").getAbsolutePath();
            book.setImagepath(imageStorageAdd);
            book.setImage(0);
        } catch (IOException e) {
            book.setImagepath("");
            book.setImage(R.drawable.exam);
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * Delegates writing the bitmap to ManageStorage under the given name.
     */
    private void SaveImage(Bitmap finalBitmap, String imageName) {

        new ManageStorage(getApplicationContext()).createPictureFile(finalBitmap, imageName);

    }

    /**
     * Replaces each ASCII digit with its Persian digit, one by one. The order does not matter
     * because no replacement adds an ASCII digit. For example, "120" becomes "۱۲۰".
     */
    String persianNumber(String text) {
        text = text.replace("1", "۱"); //۱
        text = text.replace("2", "۲"); //۲
        text = text.replace("3", "۳"); //۳
        text = text.replace("4", "۴"); //۴
        text = text.replace("5", "۵"); //۵
        text = text.replace("6", "۶"); //۶
        text = text.replace("7", "۷"); //۷
        text = text.replace("8", "۸"); //۸
        text = text.replace("9", "۹"); //۹
        text = text.replace("0", "۰"); //۰
        return text;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {

        if (Font.isBazarVersion()) {
            try {
                if (mHelper != null) {
                    mHelper.dispose();
                }
                mHelper = null;
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        }

        super.onDestroy();

    }
}
