/*
 * Static builders for the form-style request bodies the payment tasks send. Each one puts a
 * compact JSON object with single-letter keys after an o= prefix. buildLevelParams and
 * buildInfoParams swallow JSON errors and return an empty string; ServiceTypeTask, for one, treats
 * an empty body as a reason to skip its request. buildPayParams and buildAccountParams throw
 * JSONException to the caller instead.
 */
package cc.calmenix.pay;

import android.content.Context;

import cc.calmenix.system.AppPrefs;
import cc.calmenix.util.AccountGenerator;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PayParams
{
    /**
     * Example: level 2 yields the body o={"l":2}.
     */
    public static String buildLevelParams(int level)
    {
        String content = "";
        JSONObject object = new JSONObject();
        try
        {
            object.put("l", level);
            content = "o=" + object.toString();
        }
        catch (JSONException e1)
        {
            DebugLog.error();
        }
        return content;
    }

    public static String buildPayParams(int id, int type, int weight, int duration)
            throws JSONException
    {
        JSONObject root = new JSONObject();
        root.put("i", id);
        root.put("t", type);
        root.put("w", weight);
        root.put("c", duration);
        return "o=" + root.toString();
    }

    /**
     * Returns an empty string when the device is not registered, because the body needs the
     * session key. Otherwise the body carries the package, version, platform and language.
     */
    public static String buildInfoParams(Context context)
    {
        String content = "";
        JSONObject root = new JSONObject();
        try
        {
            AccountGenerator generator = AccountGenerator.getInstance(context);
            if (generator.isRegistered())
            {
                root.put("i", AccountGenerator.getInstance(context).getSessionKey());
                root.put("p", AppUtils.getPackageName(context));
                root.put("v", AppUtils.getVersionName(context));
                root.put("o", "android");
                root.put("l", AppPrefs.getLanguage(context));//language

                content = "o=" + root.toString();
            }
        }
        catch (JSONException e1)
        {
            DebugLog.error();
        }
        return content;
    }

    /**
     * Like buildInfoParams, returns an empty string for an unregistered device; id goes under key
     * w alongside the session and app keys.
     */
    public static String buildAccountParams(Context context, int id)
        throws JSONException
    {
        String accountParams = "";
        JSONObject object = new JSONObject();
        AccountGenerator generator = AccountGenerator.getInstance(context);
        if (generator.isRegistered())
        {
            object.put("i", generator.getSessionKey());
            object.put("m", generator.getAppKey());
            object.put("w", id);
            accountParams = "o=" + object.toString();
        }
        return accountParams;
    }
}
