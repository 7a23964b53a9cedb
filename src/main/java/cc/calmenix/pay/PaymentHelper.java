/*
 * Wraps the PayPal SDK for one purchase. The constructor builds a live-environment configuration
 * for the client id, and startPayPalService starts the SDK service with it. setOrderDetails stores
 * the order and converts the price from cents, and launchPayment starts PaymentActivity for a
 * result. The caller passes that result to handleResult, which maps it to a small status and keeps
 * any confirmation for getConfirmation. setOrderDetails must run before launchPayment, which
 * throws if any field is missing.
 */
package cc.calmenix.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

import java.math.BigDecimal;

public final class PaymentHelper
{
    private PayPalConfiguration config = null;
    private String orderNumber = null;
    private PaymentConfirmation confirmation = null;
    private String sku = null;

    private String description = null;
    private String currency = null;
    private String priceText = null;
    private String clientId = null;

    public PaymentHelper(String clientId)
    {
        this.clientId = clientId;

        config = new PayPalConfiguration();
        config.environment("live");
        config.clientId(this.clientId);
    }

    /**
     * Maps the activity result to a status. 0, which is Activity.RESULT_CANCELED, gives 1. Code 2
     * gives 2. -1, which is RESULT_OK, gives 0 with a confirmation or 3 without one. Any other
     * code gives 597. data is only read for -1.
     */
    public final int handleResult(int resultCode, Intent data)
    {
        if (resultCode == 0)
        {
            DebugLog.logInfo();
            return 1;
        }

        if ((resultCode == 2))
        {
            DebugLog.logInfo();
            return 2;
        }

        if ((resultCode == -1))
        {
            PaymentConfirmation pc = data
                    .getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
            if (null != pc)
            {
                // Kept until the next success overwrites it, so a later cancel leaves the earlier
                // confirmation in place.
                this.confirmation = pc;
                return 0;
            }
            else
            {
                DebugLog.logInfo();
                return 3;
            }
        }

        return 597;
    }

    public final String getOrderNumber()
    {
        return orderNumber;
    }

    public final String getSku()
    {
        return sku;
    }

    public final PaymentConfirmation getConfirmation()
    {
        return confirmation;
    }

    public final void startPayPalService(Activity act)
    {
        Intent intent = new Intent(act, PayPalService.class);
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
        act.startService(intent);
    }

    public final void setOrderDetails(String description, String currency, String cents, String sku, String orderNum)
    {
        this.description = description;
        this.currency = currency;
        // Cents are parsed and divided by 100 before formatting to two places, for example "1999"
        // to 19.99. A non-numeric string throws NumberFormatException.
        this.priceText = AppUtils.formatFloat(Integer.valueOf(cents).intValue() / 100.0F, 2);
        this.sku = sku;
        this.orderNumber = orderNum;
    }

    public final void launchPayment(Activity act)
    {
        // TextUtils.isEmpty is true for null as well as "", so any unset field throws.
        if ((TextUtils.isEmpty(this.description))
                || (TextUtils.isEmpty(this.currency))
                || (TextUtils.isEmpty(this.priceText)) ||
                (TextUtils.isEmpty(this.sku)) ||
                (TextUtils.isEmpty(this.orderNumber)))
        {
            throw new RuntimeException("Paypal arguments error");
        }

        new StringBuilder("Price:").append(this.priceText);
        DebugLog.logInfo();

        // The same amount is used for the payment and its single item, so the item total equals
        // the payment total.
        BigDecimal parseAmount = new BigDecimal(this.priceText);
        PayPalPayment payPalPayment = new PayPalPayment(parseAmount,
                currency, description, "sale");
        payPalPayment.items(new PayPalItem[]
        { new PayPalItem(this.description, Integer.valueOf(1), parseAmount,
                this.currency, this.sku) });

        Intent intent = new Intent(act, PaymentActivity.class);
        intent.putExtra("com.paypal.android.sdk.payment", payPalPayment);
        // The caller's onActivityResult must match request code 65435 to route the result to
        // handleResult.
        act.startActivityForResult(intent, 65435);

    }
}
