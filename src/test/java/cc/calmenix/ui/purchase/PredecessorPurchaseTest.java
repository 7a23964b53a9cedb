package cc.calmenix.ui.purchase;

import static cc.calmenix.network.connector.AccelerationServiceJobTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cc.calmenix.database.DaoManager;
import cc.calmenix.system.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import com.paypal.android.sdk.payments.PaymentActivity;

import standin.LegacyPages;
import standin.StandIns;

/** The predecessor's plans are listed from the stand-in, bought with NB, and paid with PayPal. */
@RunWith(RobolectricTestRunner.class)
public class PredecessorPurchaseTest {

    private Intent listPlansAndPick(String session, boolean withNb, int channelButton) throws Exception {
        DaoManager dao = DaoManager.getInstance(RuntimeEnvironment.getApplication());
        dao.getSystemInfoDao().saveAccount(session, "pw", Integer.parseInt(session));
        PurchaseServiceActivity screen = Robolectric.buildActivity(PurchaseFlowActivity.class).setup().get();
        ListView list = screen.findViewById(cc.calmenix.android_firewall.R.id.acc_type_list);
        await("the plans listed", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        if (withNb) screen.onServiceClick(0);
        else if (channelButton == 107) screen.onPaypalPay(0);
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertNotNull(pay);
        return pay;
    }

    /** An account without a bound name is asked to register first; the user goes on to pay. */
    private static PayNBActivity openPayScreen(Intent pay) {
        AppPrefs.setUsername(RuntimeEnvironment.getApplication(), "");
        PayNBActivity payScreen = Robolectric.buildActivity(PayNBActivity.class, pay).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Buy flow", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return payScreen;
    }

    @Test
    public void buyingAPlanWithNbChangesTheAccount() throws Exception {
        LegacyPages server = StandIns.shared().legacy;
        Intent pay = listPlansAndPick("6100", true, 0);
        int nbBefore = server.account("6100").nb;
        long flowBefore = server.account("6100").flow;
        PayNBActivity payScreen = openPayScreen(pay);
        DaoManager dao = DaoManager.getInstance(RuntimeEnvironment.getApplication());
        await("NB paid", () -> server.account("6100").nb == nbBefore - 5);
        assertEquals("a 100 MB plan", flowBefore + 100 * 1024 * 1024, server.account("6100").flow);
        await("NB shown", () -> dao.getUserCounterStore().getNb() == nbBefore - 5);
        assertTrue(!payScreen.isFinishing());
    }

    @Test
    public void aPayPalOrderPaidByTheTestIsConfirmedWithTheNewFlow() throws Exception {
        LegacyPages server = StandIns.shared().legacy;
        Intent pay = listPlansAndPick("6100", false, 107);
        long flowBefore = server.account("6100").flow;
        PaymentActivity.answerPaidForTests(true);
        try {
            PayNBActivity payScreen = openPayScreen(pay);
            Intent[] started = new Intent[1];   // the screens started before PayPal's are skipped
            await("the PayPal screen", () -> {
                while (started[0] == null || !PaymentActivity.class.getName().equals(started[0].getComponent().getClassName())) {
                    if (shadowOf(payScreen).peekNextStartedActivityForResult() == null) return false;
                    started[0] = shadowOf(payScreen).getNextStartedActivityForResult().intent;
                }
                return true;
            });
            Intent toPayPal = started[0];
            // the payment network tells the service of the order PayPal paid
            assertTrue(server.payOrder(server.lastOrder("6100").billid));
            Activity payPal = Robolectric.buildActivity(PaymentActivity.class, toPayPal).setup().get();
            shadowOf(payScreen).receiveResult(toPayPal, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
            String succeeded = payScreen.getString(cc.calmenix.android_firewall.R.string.pay_succeed);
            await("the confirmation", () -> succeeded.contentEquals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
            assertTrue(server.requestLog().contains("notify.htm"));
        } finally {
            PaymentActivity.answerPaidForTests(false);
        }
        assertEquals(flowBefore + 100 * 1024 * 1024, server.account("6100").flow);
        await("the new flow stored", () -> DaoManager.getInstance(RuntimeEnvironment.getApplication()).getUserCounterStore().getBand()
                == server.account("6100").flow);
    }
}
