/*
 * Downloads the list of service plans for the current language and caches it in ServiceTypeStore.
 * fetchServiceTypes skips the network while TimerDao says the cache is not due. Otherwise it posts
 * the language as field l and parses every entry into a ServiceTypeObject. Only after the whole
 * array parses does it replace that language's stored rows and reset the timer. onPostExecute
 * tells an ActionCallback to show on success and hide on failure.
 */
package cc.calmenix.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.internal.CalmenixHelper;

import cc.calmenix.database.DaoManager;
import cc.calmenix.database2.ServiceTypeStore;
import cc.calmenix.database2.TimerDao;
import cc.calmenix.network.common.HttpRequest;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.UrlConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceTypeTask extends AsyncTask<Object, Object, Boolean>
{
    // 上下文
    private Context context;

    // 执行结果
    private int resultCode;

    // 监听
    private WeakReference<ActionCallback> listener;

    // 构造
    public ServiceTypeTask(Context context)
    {
        this.context = context.getApplicationContext();
        this.resultCode = 255;
        this.listener = null;
    }

    // 获取监听
    private ActionCallback getListener()
    {
        return listener == null ? null : listener.get();
    }

    // 获取套餐类型
    private Boolean fetchServiceTypes()
    {
        TimerDao timerDao = DaoManager.getInstance(context).getTimerDao();
        ServiceTypeStore typeStore = DaoManager.getInstance(context).getServiceTypeStore();
        // A cache that is not yet due counts as success, so the listener is told to show.
        if(!timerDao.isServiceDue())
        {
            return true;
        }

        int level = AppPrefs.getLanguage(context);
        String content = PayParams.buildLevelParams(level);
        // An empty body means the JSON could not be built, so no request is sent.
        if(TextUtils.isEmpty(content))
        {
            return false;
        }
        HttpRequest request = new HttpRequest(context, UrlConfig.serviceUrl, null, false);
        request.setContent(content);
        request.setParseJson(true);
        request.execute();
        JSONObject rootObject = request.getJsonResult();
        if (rootObject == null)
        {
            return false;
        }
        try
        {
            resultCode = rootObject.getInt("s");
            if (!CalmenixHelper.isOk(resultCode))
            {
                return false;
            }
            JSONArray dataArray = rootObject.getJSONArray("l");
            ArrayList<ServiceTypeObject> typeArrayList = new ArrayList<>();
            // Every field of every entry is required; one missing key aborts the whole update and
            // the old cache stays.
            for (int i = 0; i < dataArray.length(); i++)
            {
                JSONObject jsonObject = dataArray.getJSONObject(i);
                int id = jsonObject.getInt("i");
                String name = jsonObject.getString("n");
                int price = jsonObject.getInt("v");
                int flow = jsonObject.getInt("w");
                JSONArray channelArray = jsonObject.getJSONArray("c");
                // vipFlag packs two bits: 1 when b is 0, and 2 when p is 0. Example: b=0 and p=1
                // give 1, while b=0 and p=0 give 3.
                int vipFlag = 0;
                if(jsonObject.getInt("b") == 0)
                {
                    vipFlag = 1;
                }
                if(jsonObject.getInt("p") == 0)
                {
                    vipFlag |= 2;
                }
                String vipLevels = jsonObject.getString("m");
                String vipText = jsonObject.getString("l");
                ServiceTypeObject typeObject = new ServiceTypeObject(id, flow, price, name, channelArray.toString(), vipFlag, vipLevels, vipText);
                typeArrayList.add(typeObject);
            }
            // Clearing only after all entries have parsed keeps the previous list if anything
            // failed. Each entry's list index becomes its stored position.
            typeStore.clear(level);
            for (int i = 0; i < typeArrayList.size(); i++)
            {
                ServiceTypeObject typeObject = typeArrayList.get(i);
                typeStore.insert(typeObject, i, level);
            }
            timerDao.resetService();
            return true;
        } catch (JSONException e)
        {
            DebugLog.exception();
            return false;
        }
    }

    // 设置监听
    public final void setListener(ActionCallback listener)
    {
        // The first listener wins; later calls are ignored.
        if(this.listener != null)
        {
            return;
        }

        this.listener = new WeakReference<>(listener);
    }

    // 后台执行
    @Override
    protected final Boolean doInBackground(final Object[] params)
    {
        return fetchServiceTypes();
    }

    // 预执行回调
    @Override
    protected final void onPreExecute()
    {
        if(getListener() == null)
        {
        }
    }

    // 执行后回调
    @Override
    protected final void onPostExecute(final Boolean result)
    {
        // Runs on the main thread; if the listener is missing or collected, the result is dropped.
        ActionCallback listener = getListener();
        if(listener != null)
        {
            if (result)
            {
                listener.onShow();
            }
            else
            {
                listener.onHide();
            }
        }
    }
}
