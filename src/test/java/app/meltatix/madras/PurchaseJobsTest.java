/*
 * Signs this device in with SEED and opens MainMenu, then tests buying a book and a level. Book 1
 * is bought straight from its details screen and must show as sold both locally and on the server.
 * Book 2 and a level go through a pay screen, where a wrong code is rejected and the valid code
 * lowers the price. payUnpaid then drives PaymentActivity to a canceled result, so nothing is
 * owned afterwards. owned() reads the server's book list as text, and the ownership checks search
 * that text.
 */
package app.meltatix.madras;

import static app.meltatix.madras.AccountJobsTest.SEED;
import static app.meltatix.madras.AccountJobsTest.call;
import static app.meltatix.madras.AccountJobsTest.click;
import static app.meltatix.madras.AccountJobsTest.fragment;
import static app.meltatix.madras.AccountJobsTest.next;
import static app.meltatix.madras.AccountJobsTest.open;
import static app.meltatix.madras.AccountJobsTest.texts;
import static app.meltatix.madras.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.meltatix.madras.buybook.DetailsBookActivity;
import app.meltatix.madras.buybook.PaymentActivity;
import app.meltatix.madras.hozebook.MainMenu;
import app.meltatix.madras.hozebook.activitys.CodeTakhfifActivity;
import app.meltatix.madras.hozebook.activitys.PayBookActivity;
import app.meltatix.madras.hozebook.activitys.PayePay;
import app.meltatix.madras.hozebook.fragments.NewSathFragment;
import app.meltatix.madras.rederbook.database.DatabaseManager;

/** Buying a book or a level, with and without a discount code; the payment page answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    private Context context;
    private String token;
    private MainMenu menu;

    @Before
    public void setUp() throws Exception {
        context = AccountJobsTest.setUpApp();
        // The token is kept so owned() can ask the server for this account's books.
        token = AccountJobsTest.signIn(context, SEED, AccountJobsTest.THIS_DEVICE);
        menu = open(MainMenu.class, null);
    }

    @Test
    public void buyABook() throws Exception {
        DatabaseManager db = new DatabaseManager(context);
        // For book 1 the buy button completes the purchase directly, with no pay screen in
        // between.
        DetailsBookActivity free = open(DetailsBookActivity.class, new Intent(context, DetailsBookActivity.class).putExtra("id", 1));
        click(free.findViewById(R.id.d_kharid_ketab_btn));
        assertTrue(db.isSell(1));
        // The trailing comma stops the check for id 1 from matching a longer id such as "id":12,.
        assertTrue(owned().contains("\"id\":1,"));

        DetailsBookActivity details = open(DetailsBookActivity.class, new Intent(context, DetailsBookActivity.class).putExtra("id", 2));
        PayBookActivity pay = next(details.findViewById(R.id.d_kharid_ketab_btn), PayBookActivity.class);
        type(pay, R.id.code, "WRONG");
        click(pay.findViewById(R.id.submitCodeText));
        // A wrong code only produces the invalid-code message somewhere on the screen; the price
        // is checked only after the valid code.
        assertTrue(texts(pay).contains(context.getString(R.string.snack_invalid_dissount_code)));
        type(pay, R.id.code, "MADRAS20");
        click(pay.findViewById(R.id.submitCodeText));
        assertEquals("20,000 تومان", ((TextView) pay.findViewById(R.id.newFeeText)).getText().toString());
        payUnpaid(pay);
        // Hands pay's canceled result, using pay's own intent as the request, back to the details
        // screen so it runs its result handling.
        shadowOf(details).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), null);
        assertEquals(context.getString(R.string.toast_book_buy_faild), ShadowToast.getTextOfLatestToast());
        // A canceled payment leaves book 2 unsold both locally and in the server's list.
        assertFalse(db.isSell(2));
        assertFalse(owned().contains("\"id\":2,"));
    }

    @Test
    public void buyALevel() throws Exception {
        NewSathFragment level = fragment(menu, NewSathFragment.class);
        PayePay pay = next(level.btnTakhfif, PayePay.class);
        // The level costs 25,000; the valid code brings it to 20,000, which matches the %20 shown
        // later (25,000 × 0.8 = 20,000).
        assertEquals("25,000 تومان", ((TextView) pay.findViewById(R.id.feeText)).getText().toString().trim());
        type(pay, R.id.code, "MADRAS20");
        click(pay.findViewById(R.id.submitCodeText));
        assertEquals("20,000 تومان", ((TextView) pay.findViewById(R.id.newFeeText)).getText().toString());
        payUnpaid(pay);
        assertEquals(context.getString(R.string.toast_book_buy_faild), ShadowToast.getTextOfLatestToast());
        assertFalse(owned().contains("\"id\":2,"));

        CodeTakhfifActivity discount = next(menu.findViewById(R.id.discountParent), CodeTakhfifActivity.class);
        RecyclerView levels = discount.findViewById(R.id.levelRV);
        // A level row must be selected on the discount screen before a code can be checked against
        // it.
        click(levels.getChildAt(0).findViewById(R.id.parent));
        type(discount, R.id.code, "WRONG");
        click(discount.findViewById(R.id.check));
        // Here the invalid-code message is matched as literal text, not as a string resource.
        assertTrue(texts(discount).contains("کد تخفیف معتبر نیست"));
        type(discount, R.id.code, "MADRAS20");
        click(discount.findViewById(R.id.check));
        assertEquals("%20", ((TextView) discount.findViewById(R.id.discountNum)).getText().toString());
        assertEquals("20,000 تومان", ((TextView) discount.findViewById(R.id.newFeeText)).getText().toString());
    }

    /** Opens the payment page the screen asked for, hands it the stand-in page's title and returns its result. */
    private void payUnpaid(Activity opener) throws Exception {
        // The opener's payment button must start PaymentActivity, which next() then returns.
        click(opener.findViewById(R.id.paye_btn_takhfif));
        PaymentActivity payment = next(opener, PaymentActivity.class);
        String page;
        // Downloads the page named by the "link" extra and reads it whole as UTF-8.
        try (InputStream in = new URL(payment.getIntent().getStringExtra("link")).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        WebView web = payment.findViewById(R.id.webView);
        // (?s) lets "." match across lines, so the whole page reduces to the text inside its title
        // tags, which is passed on as the WebView would report it.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, page.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
        // With that title the payment screen closes itself with RESULT_CANCELED.
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        // The canceled result is handed on to the opener, which then shows the failure toast
        // checked by the callers.
        shadowOf(opener).receiveResult(payment.getIntent(), Activity.RESULT_CANCELED, null);
        Start.settle(1500);
    }

    private String owned() throws Exception {
        // The call sends the device id and token; only the reply's text form is used by the
        // checks.
        return call("bookList", "mac", SEED, "token", token).toString();
    }
}
