/*
 * Walks the buy screen from a fresh sign-up: pressing buy with the form empty, then with a wrong
 * phone number, then with a valid form. It checks that the order opens PayActivity with an unpaid
 * page, and that the backend balance of the account stays at zero.
 */
package ai.rocker.vsip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BuyActivityTest extends AppTestCase {

    /**
     * Each choice button opens a MaterialDialog; pressing its positive button accepts the item the
     * dialog has selected.
     */
    private static void choose(BuyActivity buy, int id) {
        buy.findViewById(id).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void orderNeedsPhonePaymentAndAmountThenShowsTheUnpaidPage() {
        startService();
        signUp("fay", "secret");
        BuyActivity buy = open(BuyActivity.class, null);
        TextView phone = (TextView) buy.findViewById(R.id.phone);

        buy.findViewById(R.id.buy).performClick();
        // With nothing filled in, one toast names all three missing items.
        assertEquals("請輸入「手機號碼」請選擇 「付費方式」請選擇 「購買金額」", ShadowToast.getTextOfLatestToast());
        phone.setText("0812345678");
        choose(buy, R.id.payment);
        choose(buy, R.id.cash);
        buy.findViewById(R.id.buy).performClick();
        // A number starting 08 is rejected, while the same digits starting 09 are accepted below.
        assertEquals("不正確的「手機號碼」", ShadowToast.getTextOfLatestToast());

        phone.setText("0912345678");
        buy.findViewById(R.id.buy).performClick();
        // BuyActivity finishes itself once the order reply arrives and has started PayActivity.
        await(buy::isFinishing);
        Intent pay = next(buy);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());

        PayActivity page = open(PayActivity.class, pay);
        String html = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("等待付款") && html.contains("300") && html.contains("STOREFAMI"));
        // Placing an order does not credit points; the balance changes only after payment.
        assertEquals(0, BackendServer.balance("fay"));
    }
}
