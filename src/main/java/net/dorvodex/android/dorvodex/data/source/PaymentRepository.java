/*
 * Serves payment channel and service lists through an in-memory cache backed by a local and a
 * remote source, and sends payment, result-confirmation and credit-card calls straight to the
 * remote source. A list load first answers from the cache when it is filled and not marked dirty.
 * A dirty mark sends the load to the remote source; otherwise the local source is asked, and its
 * failure code decides how the remote one is used. Any list that arrives from either source
 * replaces the cache and clears its dirty mark. refreshChannel and refreshService are the only way
 * to set the marks, while cacheChannel and cacheService throw here.
 */
package net.dorvodex.android.dorvodex.data.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.data.Channel;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.Service;
import net.dorvodex.android.dorvodex.data.source.local.PaymentLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.PaymentRemoteDataSource;

import org.json.JSONObject;

/**
 * 充值流程仓库层模型
 * 管理远程数据和本地数据
 * 提供缓存
 */
public class PaymentRepository implements PaymentDataSource {

    /**
     * Built once by getInstance; volatile so the unlocked read there sees a fully built object.
     */
    private static volatile PaymentRepository INSTANCE = null;

    /**
     * Kept as the interface type, so only PaymentDataSource methods are called on each source.
     */
    private PaymentDataSource mPaymentRemoteDataSource;
    private PaymentDataSource mPaymentLocalDataSource;

    //定义缓存对象
    private List<Channel> mCacheChannelList;
    /**
     * The cached service list and the three strings that came with it; refreshServiceCache
     * replaces all four together.
     */
    private List<Service> mCacheServiceList;
    private String mCacheTitle, mCacheRemark, mCacheSaveTemplate;
    /**
     * Dirty marks start false and caches start null, so the first load of each list goes to the
     * local source.
     */
    private boolean mCacheChannelListIsDirty = false;
    private boolean mCacheServiceListIsDirty = false;

    //构造方法私有
    private PaymentRepository(@NonNull PaymentRemoteDataSource paymentRemoteDataSource,
                              @NonNull PaymentLocalDataSource paymentLocalDataSource) {
        // checkNotNull without a message: a null source fails here instead of at the first load.
        mPaymentRemoteDataSource = Preconditions.checkNotNull(paymentRemoteDataSource);
        mPaymentLocalDataSource = Preconditions.checkNotNull(paymentLocalDataSource);
    }

    /**
     * 获取实例并且使用双重检查
     * @return INSTANCE
     */
    public static PaymentRepository getInstance(PaymentRemoteDataSource paymentRemoteDataSource,
                                                PaymentLocalDataSource paymentLocalDataSource) {
        // Double-checked locking as in the other repositories; the arguments of any later call are
        // ignored.
        if (INSTANCE == null) {
            synchronized (PaymentRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PaymentRepository(paymentRemoteDataSource, paymentLocalDataSource);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 读取充值方式集合
     * @param loadChannelListCallback
     */
    @Override
    public void loadChannelList(final LoadChannelListCallback loadChannelListCallback) {
        //如果缓存存在且不是脏的，直接返回缓存。
        if (mCacheChannelList != null && !mCacheChannelListIsDirty) {
            // A cache hit carries an empty message and no dialog info, even if the load that
            // filled the cache had them.
            loadChannelListCallback.onChannelListLoaded(mCacheChannelList,"",null);
            return;
        }

        //如果缓存为脏，再次刷新一遍
        if(mCacheChannelListIsDirty){
            //尝试从网络获取交易方式
            getChannelListFromRemoteDataSource(loadChannelListCallback);
        }
        else {
            //从数据库中先读取看有没有
            mPaymentLocalDataSource.loadChannelList(new LoadChannelListCallback() {

                @Override
                public void onChannelListLoaded(List<Channel> channelList, String stringDate,@Nullable DialogInfo dialogInfo) {
                    // On local success the local dialogInfo is dropped. The caller gets the cached
                    // list, which is the same object just stored, plus the local message.
                    refreshChannelCache(channelList);
                    loadChannelListCallback.onChannelListLoaded(mCacheChannelList,stringDate,null);
                }

                @Override
                public void onFailed(final int statusCode, final String msg, @Nullable JSONObject jsonObject,@Nullable final List<Channel> payChannelList) {
                    // -41 and every code other than -42 take the same path: the remote result or
                    // failure goes straight to the caller.
                    if (statusCode == -41)
                    {//本地数据有问题，从网络后台获取
                        getChannelListFromRemoteDataSource(loadChannelListCallback);
                    }
                    else if(statusCode == -42)
                    {//本地没有数据，需要从后台获取数据，并且显示一个弹框提示，让用户确认。
                        // Under -42 the remote call is wrapped so that a remote failure never
                        // reaches the caller as a failure. It is turned into a success carrying
                        // the list the local source sent with its failure (possibly null), an
                        // empty message and no dialog.
                        getChannelListFromRemoteDataSource(new LoadChannelListCallback() {
                            @Override
                            public void onChannelListLoaded(List<Channel> remoteChannelList, String stringDate, @Nullable DialogInfo dialogInfo) {
                                refreshChannelCache(remoteChannelList);
                                // Unlike the local success path, this one passes the remote
                                // dialogInfo on.
                                loadChannelListCallback.onChannelListLoaded(mCacheChannelList,stringDate,dialogInfo);
                            }

                            @Override
                            public void onFailed(int errorCode, String msg, @Nullable JSONObject jsonObject,@Nullable List<Channel> remoteChannelList) {
                                loadChannelListCallback.onChannelListLoaded(payChannelList,"",null);
                            }
                        });
                    }
                    else {
                        getChannelListFromRemoteDataSource(loadChannelListCallback);
                    }
                }
            });
        }
    }

    /**
     * 从远程数据源获取交易方式列表
     * @param callback
     */
    private void getChannelListFromRemoteDataSource(@NonNull final LoadChannelListCallback callback) {
        // Success updates the cache before the caller hears of it, so a load made inside the
        // callback hits the cache. Failure leaves the cache and dirty mark as they were, so a set
        // mark keeps sending later loads to the remote source.
        mPaymentRemoteDataSource.loadChannelList(new LoadChannelListCallback() {
            @Override
            public void onChannelListLoaded(List<Channel> channelList, String stringDate, @Nullable DialogInfo dialogInfo) {
                refreshChannelCache(channelList);
                callback.onChannelListLoaded(channelList, stringDate, dialogInfo);
            }

            @Override
            public void onFailed(int errorCode, String msg, @Nullable JSONObject jsonObject, @Nullable List<Channel> channelList) {
                callback.onFailed(errorCode, msg, jsonObject, channelList);
            }
        });
    }

    /**
     * 刷新缓存
     * @param payChannelList    充值方式集合
     */
    private void refreshChannelCache(List<Channel> payChannelList){
        // The list is stored as given. A null list leaves the cache empty but not dirty, so the
        // next load goes to the local source again.
        mCacheChannelList = payChannelList;
        mCacheChannelListIsDirty = false;
    }

    /**
     * 读取充值服务集合
     * @param loadServiceListCallback
     */
    @Override
    public void loadServiceList(final LoadServiceListCallback loadServiceListCallback) {
        //如果缓存里面有，那么久直接把缓存返回
        if (mCacheServiceList != null && !mCacheServiceListIsDirty){
            // As with channels, a cache hit gives an empty message and no dialog, but does return
            // the three cached strings.
            loadServiceListCallback.onServiceListLoaded(mCacheServiceList,"",mCacheTitle,mCacheRemark,mCacheSaveTemplate,null);
            return;
        }

        //如果缓存是脏的，那么尝试去远程服务器拉取
        if(mCacheServiceListIsDirty){
            getServiceListFromRemoteDataSource(loadServiceListCallback);
        }
        else {
            //从数据库中读取
            mPaymentLocalDataSource.loadServiceList(new LoadServiceListCallback() {
                @Override
                public void onServiceListLoaded(List<Service> payserviceList, String stringDate, String title, String remade, String remark, @Nullable DialogInfo dialogInfo) {
                    // Parameter names differ from the interface: the third and fourth strings
                    // (lastremade and remade there) land in mCacheRemark and mCacheSaveTemplate.
                    // They are handed back in those same positions, so the order callers see is
                    // kept. For example, local strings T, A, B become title T, remark A and
                    // template B, and go out as T, A, B.
                    refreshServiceCache(payserviceList,title,remade,remark);
                    loadServiceListCallback.onServiceListLoaded(mCacheServiceList  ,stringDate ,  mCacheTitle , mCacheRemark , mCacheSaveTemplate , null);
                }

                @Override
                public void onFailed(int errorCode, String msg, @Nullable JSONObject jsonObject,@Nullable final List<Service> payserviceList) {
                    // Same split as for channels: -41 and any code other than -42 relay the remote
                    // outcome directly.
                    if (errorCode == -41)
                    {//本地数据有问题，从网络后台获取
                        getServiceListFromRemoteDataSource(loadServiceListCallback);
                    }
                    else if(errorCode == -42)
                    {//本地没有数据，从网络后台获取
                        getServiceListFromRemoteDataSource(new LoadServiceListCallback() {
                            @Override
                            public void onServiceListLoaded(List<Service> remoteServiceList, String stringDate, String title, String remade, String remark, @Nullable DialogInfo dialogInfo) {
                                refreshServiceCache(remoteServiceList,title,remade,remark);
                                loadServiceListCallback.onServiceListLoaded(mCacheServiceList,stringDate,mCacheTitle,mCacheRemark,mCacheSaveTemplate,dialogInfo);
                            }

                            @Override
                            public void onFailed(int errorCode, String msg, @Nullable JSONObject jsonObject,@Nullable List<Service> remoteServiceList) {
                                // A remote failure after -42 is reported as success, with the
                                // local list and whatever title and strings were cached before.
                                // These are null if no service list has loaded yet.
                                loadServiceListCallback.onServiceListLoaded(payserviceList,"",mCacheTitle,mCacheRemark,mCacheSaveTemplate,null);
                            }
                        });
                    }
                    else {
                        getServiceListFromRemoteDataSource(loadServiceListCallback);
                    }
                }
            });
        }
    }

    /**
     * 从远程数据源拉取充值服务列表
     * @param callback
     */
    private void getServiceListFromRemoteDataSource(@NonNull final LoadServiceListCallback callback) {
        mPaymentRemoteDataSource.loadServiceList(new LoadServiceListCallback() {
            @Override
            public void onServiceListLoaded(List<Service> payserviceList, String stringDate, String title, String remade, String remark, @Nullable DialogInfo dialogInfo) {
                refreshServiceCache(payserviceList,title,remade,remark);
                // mCacheServiceList is payserviceList at this point, and the cached strings equal
                // the ones just received.
                callback.onServiceListLoaded(mCacheServiceList,stringDate,mCacheTitle,mCacheRemark,mCacheSaveTemplate,dialogInfo);
            }

            @Override
            public void onFailed(int errorCode, String msg, @Nullable JSONObject jsonObject,@Nullable List<Service> payserviceList) {
                // On failure the cache and dirty mark stay untouched.
                callback.onFailed(errorCode, msg , jsonObject ,payserviceList);
            }
        });
    }

    /**
     * 刷新缓存
     * @param payserviceList    
     * @param title
     * @param remark
     * @param saveTemplate
     */
    private void refreshServiceCache(List<Service> payserviceList , String title , String remark , String saveTemplate){
        mCacheServiceList = payserviceList;
        mCacheTitle = title;
        mCacheRemark = remark;
        mCacheSaveTemplate = saveTemplate;
        mCacheServiceListIsDirty = false;
    }

    /**
     * 充值方支付
     * @param channelId 充值方式id
     * @param serviceId 服务id
     * @param loadPaymentInfoCallback
     */
    @Override
    public void loadPaymentInfo(final int channelId, final int serviceId, final LoadPaymentInfoCallback loadPaymentInfoCallback) {
        // No cache or wrapping: the caller's callback goes to the remote source as is, so both
        // outcomes come straight from it.
        mPaymentRemoteDataSource.loadPaymentInfo(channelId, serviceId, loadPaymentInfoCallback);
    }


    @Override
    public void refreshChannel() {
        // Only sets the mark and keeps the list. The next loadChannelList reloads from the remote
        // source, not the local one, and a failed remote load leaves the mark set.
        mCacheChannelListIsDirty = true;
    }

    @Override
    public void refreshService() {
        // Same rule for the service cache and loadServiceList.
        mCacheServiceListIsDirty = true;
    }

    /**
     * 本地方执行
     * @param originJson
     */
    @Override
    public void cacheChannel(JSONObject originJson) {
        // Always throws IllegalAccessError, which is an Error, so handlers that catch Exception do
        // not stop it.
        throw new IllegalAccessError();
    }

    /**
     * 本地方执行
     * @param originJson
     */
    @Override
    public void cacheService(JSONObject originJson) {
        // Behaves like cacheChannel.
        throw new IllegalAccessError();
    }

    /**
     * 读取充值结果消息
     * @param serialNo 流水号
     * @param payResultConfirmCallback  调取支付结果的回调接口
     */
    @Override
    public void LoadPayResultConfirmMsg(@NonNull final String serialNo, @NonNull final LoadPayResultConfirmCallback payResultConfirmCallback) {
        // Result confirmation always goes to the remote source; each outcome is relayed unchanged
        // and nothing is cached.
        mPaymentRemoteDataSource.LoadPayResultConfirmMsg(serialNo, new LoadPayResultConfirmCallback() {
            @Override
            public void onPayResultSuccess(DialogInfo dialog) {
                payResultConfirmCallback.onPayResultSuccess(dialog);
            }

            @Override
            public void onPayResultFailed(int errorCode, String msg, @Nullable JSONObject jsonObject) {
                payResultConfirmCallback.onPayResultFailed(errorCode,msg,jsonObject);
            }
        });
    }

    /**
     * 信用卡交易结果
     * @param serialNo 
     * @param jsonParams 信用卡消息
     * @param loadPayCreditCardCallback
     */
    @Override
    public void payCreditCard(@NonNull String serialNo, @NonNull String jsonParams, @NonNull final LoadPayCreditCardCallback loadPayCreditCardCallback) {
        // The card data in jsonParams goes with the serial number to the remote source only; the
        // wrapper relays both outcomes and keeps no state.
        mPaymentRemoteDataSource.payCreditCard(serialNo, jsonParams, new LoadPayCreditCardCallback() {
            @Override
            public void onPayResultSuccess() {
                loadPayCreditCardCallback.onPayResultSuccess();
            }

            @Override
            public void onPayResultFailed(int errorcode, String msg, @Nullable JSONObject jsonObject) {
                loadPayCreditCardCallback.onPayResultFailed(errorcode,msg,jsonObject);
            }
        });
    }
}
