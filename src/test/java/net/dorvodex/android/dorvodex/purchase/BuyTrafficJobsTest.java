package net.dorvodex.android.dorvodex.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import cc.calmenix.android_firewall.R;

import com.alipay.sdk.app.PayTask;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.stripe.android.Stripe;
import com.stripe.android.view.CardInputWidget;

import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.constant.IpMap;
import net.dorvodex.android.dorvodex.home.HomeActivity;
import net.dorvodex.android.dorvodex.paydialog.PayCreditCard;
import net.dorvodex.android.dorvodex.paydialog.PayDetail;
import net.dorvodex.android.dorvodex.paydialog.PayStyleChoose;
import net.dorvodex.android.dorvodex.purchase.domain.model.DorvodexServiceItem;
import net.dorvodex.android.dorvodex.payresult.paypal.PaypalController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.ApiServer;
import standin.StandIns;

/**
 * Buying traffic: from Home to the plan grid (service.htm), the order sheet with its
 * channel (channel.htm, the channel chooser), and an order paid with NB coins on buy.htm, settled
 * by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTrafficJobsTest {

    private ApiServer mApi;
    private Context mContext;

    @Before
    public void logIn() throws Exception {
        mApi = StandIns.shared();
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void fromHomeAUserBuysBothKindsOfPlanWithCoinsAndTheDialogTellsTheAccount() throws Exception {
        ApiServer.Device device = StandInLogin.logIn(mApi, mContext, "13900000101");
        long flowBefore = device.account.flow;

        final BuyActivity buy = openBuyFromHome();
        final RecyclerView grid = buy.findViewById(R.id.buy_list_recyclerView);
        // coins earned elsewhere; the user pulls the plan list to refresh, which reloads the account
        device.account.nb = 400;
        ((BuyFragment) buy.getSupportFragmentManager().findFragmentById(R.id.buy_root_layout)).onRefresh();
        final int infoAsked = mApi.requestLog().lastIndexOf("info.htm");
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mApi.requestLog().lastIndexOf("info.htm") > infoAsked;
            }
        });
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3;
            }
        });
        clickRow(grid, 0);   // position 0: the first permanent plan, 1 GB for 100
        waitForPurchaseHost();
        // the channel chooser lists the coins when the balance covers the plan, each time it opens
        Dialog done = payWithCoins(buy, 100, 5);
        // the dialog tells what the account holds now
        assertEquals(flowBefore + 1073741824L, device.account.flow);
        assertEquals("You now have " + device.account.flow / 1073741824.0 + " GB of data that never expires",
                text(done.getWindow().getDecorView(), R.id.content));
        assertEquals(300, device.account.nb);
        done.findViewById(R.id.right_btn).performClick();
        ShadowLooper.idleMainLooper();

        openSheet(buy, 1);   // position 1: the monthly plan, 10 GB for 30 days for 300
        done = payWithCoins(buy, 300, 1);
        String endDay = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date(device.account.edate * 1000L));
        assertEquals("You now have 10.0 GB of data with an end date\nValid until " + endDay,
                text(done.getWindow().getDecorView(), R.id.content));
        assertEquals(0, device.account.nb);
    }

    /** Opens the channel chooser of the open order this many times, picks the coins and pays; the success dialog. */
    private Dialog payWithCoins(final BuyActivity buy, int cost, int openings) throws Exception {
        final PayDetail sheet = (PayDetail) buy.getFragmentManager().findFragmentByTag("pay_detail_dialog");
        assertNotNull(sheet);
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sheet.getView() != null && sheet.getView().findViewById(R.id.content_layout).getVisibility() == View.VISIBLE;
            }
        });
        final String coins = String.format(buy.getString(R.string.Payment_text_nb_pay), cost);
        PayStyleChoose chooser = null;
        RecyclerView channels = null;
        for (int opened = 0; opened < openings; opened++) {
            if (chooser != null) {
                chooser.dismiss();
                ShadowLooper.idleMainLooper();
            }
            sheet.getView().findViewById(R.id.PayStyleReChoose).performClick();
            ShadowLooper.idleMainLooper();
            chooser = (PayStyleChoose) buy.getFragmentManager().findFragmentByTag("pay_style");
            assertNotNull(chooser);
            final RecyclerView list = channels = chooser.getView().findViewById(R.id.PayStyle_Choose);
            StandInLogin.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return rowShowing(list, R.id.pay_type_name, coins) != null;
                }
            });
        }
        rowShowing(channels, R.id.pay_type_name, coins).performClick();
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(sheet.getView(), R.id.choose_payStyle_name).equals(buy.getString(R.string.Payment_channel_NB));
            }
        });
        assertEquals(coins, text(sheet.getView(), R.id.RMB_Price));

        sheet.getView().findViewById(R.id.sure_pay).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.right_btn).performClick();
        waitForDialogTitled(buy.getString(R.string.Payment_dialog_title_success));
        return ShadowDialog.getLatestDialog();
    }

    /** Buy opened with {@code item=<serviceId>} opens that plan's order at once. */
    @Test
    public void aLinkWithAnItemOpensThatPlansOrder() throws Exception {
        StandInLogin.logIn(mApi, mContext, "13900000106");
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("dorvodex://buy?item=2"));
        // the manifest's filter takes the link to Buy
        assertEquals(BuyActivity.class.getName(),
                mContext.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClass(mContext, BuyActivity.class);
        Thread.sleep(500);   // the order opens as a tap does: a tap of the last half second makes it a double tap
        final BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, link).setup().get();
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ShadowLooper.idleMainLooper();
                return buy.getFragmentManager().findFragmentByTag("pay_detail_dialog") != null;
            }
        });
        PayDetail sheet = (PayDetail) buy.getFragmentManager().findFragmentByTag("pay_detail_dialog");
        DorvodexServiceItem plan = (DorvodexServiceItem) sheet.getArguments().getSerializable(BuyFragment.BUYSERVICEITEM);
        assertEquals(2, plan.getServiceId());
    }

    @Test
    public void anAlipayOrderLeftAsTheBillingStandInAnswersShowsTheCancelDialogAndStaysUnpaid() throws Exception {
        ApiServer.Device device = StandInLogin.logIn(mApi, mContext, "13900000102");
        long flowBefore = device.account.flow;
        final BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        final PayDetail sheet = openSheet(buy, 0);
        // no saved default and no WeChat on the device: Alipay, its price value/rate in CNY
        assertEquals("Alipay", text(sheet.getView(), R.id.choose_payStyle_name));
        assertEquals(String.format(buy.getString(R.string.RMBDouble), 10.0), text(sheet.getView(), R.id.RMB_Price));

        sheet.getView().findViewById(R.id.sure_pay).performClick();
        waitForDialogTitled(buy.getString(R.string.payment_cancel_title));

        ApiServer.Order order = mApi.lastOrder(device.gid);
        assertEquals(123, order.cid);
        assertFalse(order.paid);
        assertEquals(flowBefore, device.account.flow);
    }

    @Test
    public void anAlipayOrderTheBillingStandInAnswersPaidIsConfirmedAndShowsTheSuccessDialog() throws Exception {
        final ApiServer.Device device = StandInLogin.logIn(mApi, mContext, "13900000103");
        long flowBefore = device.account.flow;
        final BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        final PayDetail sheet = openSheet(buy, 2);   // position 2: the second permanent plan, 5 GB
        PayTask.answerPaidForTests(true);
        try {
            sheet.getView().findViewById(R.id.sure_pay).performClick();
            // the payment network tells the service, as Alipay does when the user has paid
            StandInLogin.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return mApi.lastOrder(device.gid) != null;
                }
            });
            mApi.payOrder(mApi.lastOrder(device.gid).billid);
            waitForDialogTitled("Payment received");
        } finally {
            PayTask.answerPaidForTests(false);
        }
        assertTrue(mApi.requestLog().contains("confirm_pay.htm"));
        assertEquals(flowBefore + 5368709120L, device.account.flow);
    }

    @Test
    public void aPayPalPaymentTheStandInAnswersPaidClosesThePayPalScreenAndIsConfirmed() throws Exception {
        final ApiServer.Device device = StandInLogin.logIn(mApi, mContext, "13900000105");
        long flowBefore = device.account.flow;
        final BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        buy.getSharedPreferences("PayStyle_DefaultSelect", Context.MODE_PRIVATE).edit().putInt("Pay_Style", 107).commit();
        PayDetail sheet = openSheet(buy, 0);
        PaymentActivity.answerPaidForTests(true);
        try {
            sheet.getView().findViewById(R.id.sure_pay).performClick();
            StandInLogin.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(buy).peekNextStartedActivity() != null;
                }
            });
            Intent toController = shadowOf(buy).getNextStartedActivity();
            assertEquals(PaypalController.class.getName(), toController.getComponent().getClassName());
            mApi.payOrder(mApi.lastOrder(device.gid).billid);
            Activity controller = Robolectric.buildActivity(PaypalController.class, toController).setup().get();
            Intent toPayPal = shadowOf(controller).getNextStartedActivityForResult().intent;
            Activity payPal = Robolectric.buildActivity(PaymentActivity.class, toPayPal).setup().get();
            shadowOf(controller).receiveResult(toPayPal, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
            assertTrue("the PayPal screen closes after the payment", controller.isFinishing());
            waitForDialogTitled("Payment received");
        } finally {
            PaymentActivity.answerPaidForTests(false);
        }
        assertEquals(flowBefore + 1073741824L, device.account.flow);
    }

    @Test
    public void aCardTheStripeStandInTokenizesIsChargedOnStripeBuyAndConfirmed() throws Exception {
        final ApiServer.Device device = StandInLogin.logIn(mApi, mContext, "13900000106");
        long flowBefore = device.account.flow;
        final BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        buy.getSharedPreferences("PayStyle_DefaultSelect", Context.MODE_PRIVATE).edit().putInt("Pay_Style", 131).commit();
        PayDetail sheet = openSheet(buy, 0);
        Stripe.answerPaidForTests(true);
        try {
            sheet.getView().findViewById(R.id.sure_pay).performClick();
            StandInLogin.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    PayCreditCard card = (PayCreditCard) buy.getFragmentManager().findFragmentByTag("CreditCard_DialogFragment");
                    return card != null && card.getView() != null;
                }
            });
            mApi.payOrder(mApi.lastOrder(device.gid).billid);
            View card = ((PayCreditCard) buy.getFragmentManager().findFragmentByTag("CreditCard_DialogFragment")).getView();
            CardInputWidget input = card.findViewById(R.id.card_input_widget);
            input.setCardNumber("4242424242424242");
            input.setExpiryDate(12, 2040);
            input.setCvcCode("123");
            card.findViewById(R.id.input_credit_card_ok).performClick();
            waitForDialogTitled("Payment received");
        } finally {
            Stripe.answerPaidForTests(false);
        }
        assertTrue(mApi.requestLog().contains("stripe-buy.htm"));
        assertEquals(flowBefore + 1073741824L, device.account.flow);
    }

    @Test
    public void theSavedDefaultChannelIsUsedAndAMissingWeChatFallsBackToAlipay() throws Exception {
        StandInLogin.logIn(mApi, mContext, "13900000104");
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        SharedPreferences defaults = buy.getSharedPreferences("PayStyle_DefaultSelect", Context.MODE_PRIVATE);

        defaults.edit().putInt("Pay_Style", 107).commit();
        PayDetail sheet = openSheet(buy, 2);
        assertEquals("PayPal", text(sheet.getView(), R.id.choose_payStyle_name));
        // USD: 450 / rate 60, rounded to two places
        assertEquals("7.5", text(sheet.getView(), R.id.RMB_Price));
        assertEquals(buy.getString(R.string.US), text(sheet.getView(), R.id.RMB));
        sheet.dismissAllowingStateLoss();

        defaults.edit().putInt("Pay_Style", 124).commit();
        sheet = openSheet(buy, 0);
        assertEquals("Alipay", text(sheet.getView(), R.id.choose_payStyle_name));
    }

    /** Opens the order sheet of the plan at this grid position and waits for its channel. */
    private PayDetail openSheet(BuyActivity buy, int position) throws Exception {
        final RecyclerView grid = buy.findViewById(R.id.buy_list_recyclerView);
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3;
            }
        });
        Thread.sleep(600);   // the grid ignores a second tap within a short time
        clickRow(grid, position);
        waitForPurchaseHost();
        final PayDetail sheet = (PayDetail) buy.getFragmentManager().findFragmentByTag("pay_detail_dialog");
        assertNotNull(sheet);
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sheet.getView() != null && sheet.getView().findViewById(R.id.content_layout).getVisibility() == View.VISIBLE
                        && text(sheet.getView(), R.id.choose_payStyle_name).length() > 0;
            }
        });
        return sheet;
    }

    /** The tap on a plan resolved the purchase host (RefreshBuyHostIp) at the stand-in DNS. */
    private static void waitForPurchaseHost() throws Exception {
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "127.0.0.1".equals(IpMap.get(Constant.HOST_PURCHASE).get(0));
            }
        });
    }

    private static void waitForDialogTitled(final String title) throws Exception {
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.title) != null
                        && title.equals(text(d.getWindow().getDecorView(), R.id.title));
            }
        });
    }

    private BuyActivity openBuyFromHome() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        home.findViewById(R.id.right_layout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BuyActivity.class, next).setup().get();
    }

    static void clickRow(RecyclerView list, int position) throws Exception {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        holder.itemView.performClick();
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
    }

    /** The row of the list whose view with this id shows the text, or null. */
    static View rowShowing(RecyclerView list, int id, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(id) != null && text.equals(text(row, id))) {
                return row.findViewById(R.id.pay_style_item_root);
            }
        }
        return null;
    }

    static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view.getText().toString();
    }
}
