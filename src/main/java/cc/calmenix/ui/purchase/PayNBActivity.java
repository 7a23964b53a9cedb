/*
 * Runs one purchase of a service type through the payment channel given in the launch intent.
 * onCreate checks the action and extras, then either offers registration or calls
 * startPaymentByChannel; for channels 0, 44, 47 and 107 it starts a PaymentRequestTask after
 * channel checks, and any other channel finishes. onFinish branches on the channel: 0 shows the
 * success dialog, 44 hands the payload to AlipayRequest, 47 sends a PayReq through IWXAPI and
 * finishes, and 107 launches PaymentHelper. The PaymentHelper result arrives in onActivityResult
 * and is confirmed by a PaymentNotifyTask. frozenLayout stays visible from the order request until
 * a result callback hides it.
 */
package cc.calmenix.ui.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.android_firewall.wxapi.WXPayEntryActivity;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.database.DaoManager;
import cc.calmenix.network.core.ErrorHelper;
import cc.calmenix.pay.PayDetail;
import cc.calmenix.pay.PaymentCallback;
import cc.calmenix.pay.PaymentHelper;
import cc.calmenix.pay.PaymentNotifyTask;
import cc.calmenix.pay.PaymentRequestTask;
import cc.calmenix.pay.ServiceTypeObject;
import cc.calmenix.pay.SimpleCallback;
import cc.calmenix.pay.alipay.AlipayRequest;
import cc.calmenix.pay.alipay.PayCallback;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.ui.dialog.AlertDialogBuilder;
import cc.calmenix.util.DebugLog;

import com.paypal.android.sdk.payments.PayPalService;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

	public class PayNBActivity extends Activity
            implements PayCallback, SimpleCallback, PaymentCallback {
	    boolean succeeded = false;
	    private ServiceTypeObject serviceType = null;
		private IWXAPI wxApi = null;
		private PayReq payReq = null;
        private PaymentHelper payPalRequest = null;
        /**
         * Set while a PaymentNotifyTask is confirming a payment. onSuccess and onError() clear it,
         * and channel 107 does not start a new order while it is set.
         */
        private PaymentNotifyTask verifyTask = null;
	    private LinearLayout frozenLayout;
	    /**
	     * Non-null while an order request runs; startOrderTask will not start a second one.
	     * onCancel and the handled channels in onFinish clear it.
	     */
	    private PaymentRequestTask orderTask = null;
	    private int payType = 0;
	    private int channel = 0;
	    /**
	     * Order details taken from the finished request task. They supply the success dialog text
	     * and are cleared once the dialog is shown or the order is cancelled.
	     */
	    private PayDetail orderInfo = null;

	    /**
	     * onCreate checks for this action and reads these extra keys; any other action finishes
	     * the activity at once.
	     */
	    public static void start(
                Activity context,
                ServiceTypeObject type,
                int paymentType,
                int channel) {
		
	        Intent intent = new Intent(context, PayNBActivity.class);
	        intent.setAction("cc.calmenix.purchase");
	        intent.putExtra("ptype", paymentType);
	        intent.putExtra("type", type);
	        intent.putExtra("channel", channel);
	        context.startActivity(intent);
	    }

        static boolean markSucceeded(PayNBActivity activity, boolean value) {
            activity.succeeded = true;
            return true;
        }

	    /**
	     * A null or empty message finishes without a toast; nothing happens if the activity is
	     * already finishing.
	     */
	    private void finishWithMessage(final String message) {
            if (!isFinishing()) {
                if (!TextUtils.isEmpty(message)) {
                    ToastHelper.makeToastWithText(this, message, Toast.LENGTH_LONG).show();
                }
                finish();
            }
	    }

        private void hideFrozen() {
            frozenLayout.setVisibility(View.GONE);
        }

	    /**
	     * frozenLayout is shown before the task starts and stays visible until a result callback
	     * hides it. The service type's flow quantity is the task argument.
	     */
	    private void startOrderTask() {
	        if (orderTask == null) {
                DebugLog.trace();
	            frozenLayout.setVisibility(View.VISIBLE);
	            orderTask = new PaymentRequestTask(this, this.payType, this.channel, serviceType.getId());
	            orderTask.setListener(this);
	            orderTask.execute(serviceType.getFlowQuantity());
            }
        }

        private void showSuccessDialog() {
            if (!isFinishing()) {
                // An absent orderInfo gives an empty dialog message.
                String detail = orderInfo != null ? orderInfo.buildDetailText() : "";
                new AlertDialogBuilder(this)
                    .setTitle(getString(R.string.pay_succeed))
                    .setMessage(detail)
                    .setPositiveButton(R.string.btn_text_known)
                    .setOnClickListener(new DialogFinishListener(this))
                    .setOnDismissListener(new FinishOnDismissListener(this))
                    .show();
            }
            // orderInfo is cleared even when the activity is finishing and no dialog was shown.
            orderInfo = null;
        }

	    final void startPaymentByChannel() {
			// Channels 0 and 44 go straight to the order request; channels 47 and 107 check their
			// preconditions first.
			switch (this.channel) {
			case 0:
				{
                    DebugLog.trace();
                    startOrderTask();
                    break;
				}
			case 44:
	        	{
                    DebugLog.trace();
	            	// start alipay.
	            	startOrderTask();
	            	break;
	        	}
			case 47:
				{
                    DebugLog.trace();
                    // wxApi is created once and kept. If the call made right after creation
                    // returns false, wxApi is reset to null so the next attempt builds it again,
                    // and pay error 203 is shown.
                    if (wxApi == null) {
                        wxApi = WXAPIFactory.a(this, "YOUR_WECHAT_APP_ID");
                        if (!wxApi.a("YOUR_WECHAT_APP_ID")) {
                            wxApi = null;
                            ErrorHelper.showPayErrorDialog(this, 203);
                            break;
                        }
                    }

                    // Each later check that fails finishes the activity with its own message
                    // instead of starting an order.
                    if (!wxApi.a()) {
                            finishWithMessage(getString(R.string.weixin_not_exists));
						break;
					}

					if (wxApi.b() && wxApi.c() >= 570425345) {
						startOrderTask();
					} else {
						finishWithMessage(getString(R.string.weixin_not_support_pay));
					}
					break;	
				}
        	case 107:
        		{
                    DebugLog.trace();
                    // No new order is started while a verification task is still pending.
                    if (verifyTask == null) {
	            	    startOrderTask();
                    }
                    break;
            	}
			default:
                {
                    // Any unknown channel ends the activity without a message.
                    finish();
                }
    		}
		}

		/**
		 * Clears verifyTask, then hides the overlay and shows the success dialog if the activity
		 * is still alive.
		 */
		@Override
		public final void onSuccess() {
            DebugLog.enter();
            verifyTask = null;
            if (!isFinishing()) {
                hideFrozen();
                showSuccessDialog();
            }
		}

		@Override
		public final void onError(final String message) {
            if (!isFinishing()) {
                hideFrozen();
                finishWithMessage(message);
            }
		}

        /**
         * Reads the error code from verifyTask, so verifyTask must still be set when this is
         * called. Codes classified as payment errors get the pay error dialog; other codes just
         * finish.
         */
        @Override
        public final void onError() {
            DebugLog.enter();
            if (!isFinishing()) {
                hideFrozen();
                final int errorCode = verifyTask.getErrorCode();
                final int classification = ErrorHelper.classifyError(errorCode);
                if (ErrorHelper.isPayFlag(classification)) {
                    ErrorHelper.showPayErrorDialog(this, errorCode);
                } else {
                    finish();
                }
            }
            verifyTask = null;
        }

		@Override
		public final void onFailure(final String message) {
            if (!isFinishing()) {
                hideFrozen();
                finishWithMessage(message);
            }
		}

		@Override
		public final void onOrderStarted() {
            DebugLog.leave();
            orderInfo = null;
		}

		@Override
		public final void onFinish() {
            DebugLog.leave();
	        // Every non-zero channel turns the timer DAO's active flag off before the result is
	        // handled.
	        if (channel != 0) {
				DaoManager.getInstance(this).getTimerDao().setActive(false);
            }

	    	// orderInfo is read before the finishing check; a finishing activity only drops
	    	// orderTask.
	    	orderInfo = orderTask.getDetail();

            if (isFinishing()) {
                this.orderTask = null;
                return;
            }

            switch (channel) {
	        case 0:
	        {
                hideFrozen();
                showSuccessDialog();
                break;
	        }

	        case 44:
	        {
                JSONObject payload = orderTask.getPayload();
                DebugLog.trace();
                AlipayRequest request = new AlipayRequest(this, payload);
                request.setCallback(this);
                if (request.isParamsValid()) {
                    request.pay();
                } else {
                    ErrorHelper.showPayErrorDialog(this, 202);
                }
                break;
	        }
	        case 107:
	        {
                JSONObject payload = orderTask.getPayload();
                DebugLog.trace();

                try {
                    // The notify URL is URL-decoded as UTF-8, stored in the settings DAO and
                    // passed to PaymentHelper together with the currency, value and bill id. A
                    // missing key or a bad encoding finishes the activity.
                    final String notify = URLDecoder.decode(payload.getString("notify"), "UTF-8");
                    DaoManager.getInstance(this).getSettingsDao().setNotifyUrl(notify);
                    payPalRequest = new PaymentHelper(payload.getString("appid"));
                    payPalRequest.startPayPalService(this);
                    payPalRequest.setOrderDetails(
                        serviceType.getTypeCode(),
                        payload.getString("currency"),
                        payload.getString("value"),
                        payload.getString("billid"),
                        notify);

                    payPalRequest.launchPayment(this);
                } catch (JSONException | UnsupportedEncodingException e) {
                            DebugLog.error();
                            finish();
                }
                break;
	        }
	        case 47:
	        {
				// The service type and order are handed to WXPayEntryActivity before the request
				// is sent. The finally block finishes this activity whether the payload was
				// complete or a key was missing.
				WXPayEntryActivity.setPendingPayment(serviceType, orderInfo);
	            JSONObject payload = orderTask.getPayload();
	            DebugLog.trace();
				if (payReq == null) {
					payReq = new PayReq();
				}
				try {
					payReq.c = payload.getString("partnerid");
					payReq.d = payload.getString("prepayid");
					payReq.e = payload.getString("noncestr");
					payReq.f = payload.getString("timestamp");
					payReq.g = payload.getString("package");
					payReq.h = payload.getString("sign");
					payReq.b = "YOUR_WECHAT_APP_ID";
					wxApi.a(payReq);
				} catch (JSONException e) {
	                DebugLog.error();
				} finally {
	                finish();
                }
                break;
	        }
	            
	        default:
	            return;
	        }
	    	
	    	this.orderTask = null;
		}

		@Override
		public final void onCancel() {
            DebugLog.leave();
	    	// orderInfo is dropped on every cancel; a finishing activity only clears orderTask.
	    	this.orderInfo = null;
            if (isFinishing()) {
                this.orderTask = null;
                return;
            }

            this.hideFrozen();
	    	int error = orderTask.getResultCode();
	    	// Errors the helper marks as shown get a message: 103 uses purchase_nb_not_enough, 106
	    	// uses purchase_compound, and 101, 102 or 105 use purchase_service_invalid. Any other
	    	// shown code leaves tip empty, so the activity finishes without a toast.
	    	if (com.google.android.gms.internal.CalmenixHelper.isShownError(error)) {
	    		String tip = "";
	    		switch (error) {
	    		case 103:
	    			{
	    				tip = this.getResources().getString(R.string.purchase_nb_not_enough);
	    				break;
	    			}
	    		case 106:
	    			{
	    				tip = this.getResources().getString(R.string.purchase_compound);
	    				break;
	    			}
	    		case 105:
	    		case 102:
	    		case 101:
	    			{
	    				tip = this.getResources().getString(R.string.purchase_service_invalid);
	    				break;
	    			}
	    		}
	    		finishWithMessage(tip);
	    	} else {
                // Other codes get the same treatment as in onError(): the pay error dialog for
                // payment errors, otherwise a plain finish.
                final int classification = ErrorHelper.classifyError(error);
                if (ErrorHelper.isPayFlag(classification)) {
                    ErrorHelper.showPayErrorDialog(this, error);
                } else {
                    finish();
                }
            }
	    	
	    	orderTask = null;
		}

        @Override
        public final void onPaymentSucceeded() {
            if (!isFinishing()) {
		        hideFrozen();
                showSuccessDialog();
            }
        }

	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Only request code 65435 is handled, and only when a PaymentHelper exists.
	        if (requestCode == 65435) {
		        DebugLog.trace();
                if (payPalRequest != null) {
                    int result = payPalRequest.handleResult(resultCode, data);

                    // Result 0 saves the confirmation with its sku in the payment DAO and starts a
                    // PaymentNotifyTask unless one is running. Result 1 finishes, results 2 and 3
                    // show pay errors 211 and 210, and any other result shows 212.
                    switch (result) {
                    case 0: {
                        final String sku = payPalRequest.getSku();
                        final com.paypal.android.sdk.payments.PaymentConfirmation confirm = payPalRequest.getConfirmation();
                        DaoManager.getInstance(this).getPaymentDao().savePayment(sku, confirm);

                        if (verifyTask == null) {
                            verifyTask = new PaymentNotifyTask(this, sku,
                                    payPalRequest.getOrderNumber(),
                                    confirm);
                            verifyTask.setListener(this);
                            verifyTask.execute();
                        }
                        break;
                    }
                    case 1: {
                        finish();
                        break;
                    }
                    case 2: {
                        ErrorHelper.showPayErrorDialog(this, 211);
                        break;
                    }
                    case 3: {
                        ErrorHelper.showPayErrorDialog(this, 210);
                        break;
                    }
                    default: {
                        ErrorHelper.showPayErrorDialog(this, 212);
                        break;
                    }

                    }
                }
            }
		}

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        final Intent intent = getIntent();
	        final String action = intent.getAction();
			new StringBuilder().append(this).append(", Action:").append(action);
			DebugLog.info();
	        if (action.equals("cc.calmenix.purchase")) {
	            this.serviceType = intent.getParcelableExtra("type");
				if (this.serviceType == null) {
					finish();
				}
	            this.payType = intent.getIntExtra("ptype", 0);
	            // A missing channel extra defaults to 44, and a missing payment type defaults to
	            // 0.
	            this.channel = intent.getIntExtra("channel", 44);
	        } else {
	            finish();
	        }

	        setContentView(R.layout.activity_pay_nb);
	        this.frozenLayout = (LinearLayout) this.findViewById(R.id.purchase_froze);
	        final String storedUsername = AppPrefs.getUsername(this);
	        // without a stored user name the user is offered to register before paying
	        final boolean needsRegistration = TextUtils.isEmpty(storedUsername) ? !Boolean.FALSE : !Boolean.TRUE;

	        // Users with a stored name go straight to startPaymentByChannel; for the others, the
	        // dialog's listeners decide the next step.
	        if (needsRegistration) {
	    		if (!isFinishing()) {
	            	new AlertDialogBuilder(this)
	                	.setTitle(R.string.dialog_to_reg_title)
	                	.setMessage(R.string.dialog_to_reg_content)
	                	.setPositiveButton(R.string.btn_to_pay)
	                	.setNegativeButton(R.string.btn_to_reg)
	                	.setOnClickListener(new PayDialogListener(this))
	                	.setOnDismissListener(new ConditionalFinishOnDismissListener(this))
	                	.show();
				}
	        } else {
	        	startPaymentByChannel();
	        }
	    }

	    @Override
	    public void onDestroy() {
            DebugLog.leave();
	        super.onDestroy();

	        // payPalRequest is set only on the channel 107 path that calls startPayPalService, so
	        // PayPalService is stopped only when that path ran.
	        if (payPalRequest != null) {
                stopService(new Intent(this, PayPalService.class));
                payPalRequest = null;
            }
	    }

	    @Override
	    public void onPause() {
            DebugLog.leave();
	        super.onPause();
	    }

		@Override
		public void onResume() {
			super.onResume();		
		}
	}
