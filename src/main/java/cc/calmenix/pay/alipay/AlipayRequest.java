/*
 * Builds a signed payment request string from a JSON parameter object, runs it on a worker thread
 * through PayTask, and reports the outcome to a weakly held PayCallback through ResultHandler.
 * Call isParamsValid before pay, because pay sends whatever partial string a missing key leaves.
 * Call setCallback before the result arrives.
 */
package cc.calmenix.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import cc.calmenix.util.DebugLog;
import com.alipay.android.app.sdk.a_2;

public class AlipayRequest {
    private JSONObject params;
    WeakReference<PayCallback> callback;
    a_2 alipaySdk;
    Activity activity;
    
    /**
     * The handler is created with the object, so it binds to the Looper of the constructing
     * thread, and results and callbacks are delivered on that thread.
     */
    Handler handler = new ResultHandler(this);

    public AlipayRequest(Activity activity, JSONObject paras) {
		this.activity = activity;
		this.params = paras;
	}

	private String buildRequestString() {
        // A TreeSet iterates in sorted order, so the fields always come out alphabetically
        // whatever the order of this literal. The sign field is left out here and appended last.
        TreeSet<String> fields = new TreeSet<String>(Arrays.asList(new String[] {"service", "partner", "_input_charset" ,"notify_url", "out_trade_no", "subject","payment_type","seller_id","total_fee", "body", "sign_type"}));
        String request = "";
        
        try {
	        for (String field : fields) {
	            request += field + "=\"" + params.getString(field) + "\"&";
	        }
	        
            request += "sign=\"" + params.getString("sign") + "\"";
        } catch (JSONException e) {
        	DebugLog.warn();
        }

        new StringBuilder().append("request:").append(request);
        DebugLog.debug();
        return request;
	}

	public final void pay() {
		String s = buildRequestString();

		Thread pay = new Thread(new PayTask(this, s));
		pay.start();
	}

	public final void setCallback(PayCallback callback) {
	    this.callback = new WeakReference<PayCallback>(callback);
	}
	
	public final boolean isParamsValid() {
		String []checkFields = {"service", "partner", "_input_charset", "sign_type", "notify_url", "out_trade_no", "subject", "payment_type", "seller_id", "total_fee", "body", "sign"};
		for (String field : checkFields) {
			String value = null;
			try {
				value = params.getString(field);
				if (value == null || value.length() == 0) {
					new StringBuilder().append("Key invalid:").append(field);
					DebugLog.verbose();
					return false;
				}
				new StringBuilder().append("Key,Value is ").append(field).append(",").append(value);
				DebugLog.verbose();
			} catch (JSONException e) {
				DebugLog.error();
				return false;
			}
		}
		
		return true;
	}
}
