package net.dorvodex.android.dorvodex.data.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import net.dorvodex.android.dorvodex.data.Channel;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.Service;

import org.json.JSONObject;

/**
 * 充值流程仓库层模型接口
 */
public interface PaymentDataSource {

    /**
     * 加载 充值方式
     */
    interface LoadChannelListCallback{
        /**
         * 充值方式加载成功
         * @param payChannelList    充值方式集合
         * @param stringDate    返回的消息
         * @param dialogInfo    存放转圈圈关键信息
         */
        void onChannelListLoaded(List<Channel> payChannelList , String stringDate , @Nullable DialogInfo dialogInfo);

        /**
         * 充值方式加载失败
         * @param errorCode 错误码
         * @param msg   错误消息
         * @param jsonObject    数据体
         * @param payChannelList 充值方式集合
         */
        void onFailed(int errorCode , String msg , @Nullable JSONObject jsonObject ,@Nullable List<Channel> payChannelList);
    }

    /**
     * 加载 充值服务
     */
    interface LoadServiceListCallback{
        /**
         * 充值服务加载成功
         * @param payserviceList    充值服务集合
         * @param stringDate    返回的消息
         * @param title 充值明细标题
         * @param lastremade    上次充值的备注信息
         * @param remade    替代充值方式中要填写的备注说明信息
         * @param dialogInfo    转圈圈关键信息
         */
        void onServiceListLoaded(List<Service> payserviceList , String stringDate , String title , String lastremade,String remade , @Nullable DialogInfo dialogInfo);

        /**
         * 充值服务加载失败
         * @param errorCode 错误码
         * @param msg   错误信息
         * @param jsonObject    数据体
         * @param payserviceList    充值服务集合
         */
        void onFailed(int errorCode , String msg , @Nullable JSONObject jsonObject ,@Nullable List<Service> payserviceList);
    }

    /**
     * 加载 充值流程
     */
    interface LoadPaymentInfoCallback{
        /**
         * 充值流程加载成功
         * @param payTarget 充值对象
         * @param price 充值金额
         * @param serialNo  流水号
         * @param expirein  过期时间
         * @param paystatus 充值状态
         * @param accountprice  迷你战纪储值金额
         * @param remade    充值备注
         * @param steps 转圈圈关键消息
         * @param dialogInfo    弹框信息
         * @param number    充值商品的pskey
         */
        void onPaymentInfoLoaded(String payTarget , long price , String serialNo , long expirein , int paystatus , long accountprice , String remade , String steps,  @Nullable DialogInfo dialogInfo, String number);

        /**
         * 充值流程加载失败
         * @param errorCode 错误码
         * @param msg   错误信息
         * @param jsonObject    数据体
         */
        void onFailed(int errorCode , String msg , @Nullable JSONObject jsonObject);
    }

    /**
     * 加载充值结果
     */
    interface LoadPayResultConfirmCallback{
        /**
         * 充值结果加载成功
         * @param dialog 充值结果关键信息
         */
        void onPayResultSuccess(DialogInfo dialog);

        /**
         * 充值结果加载失败
         * @param errorCode 错误码
         * @param msg   错误信息
         * @param jsonObject    数据体
         */
        void onPayResultFailed(int errorCode , String msg , @Nullable JSONObject jsonObject );
    }

    /**
     * 信用卡交易结果
     */
    interface LoadPayCreditCardCallback{
        /**
         * 信用卡交易成功
         */
        void onPayResultSuccess();

        /**
         * 信用卡交易失败
         * @param errorCode 错误码
         * @param msg   错误信息
         * @param jsonObject    数据体
         */
        void onPayResultFailed(int errorCode , String msg , @Nullable JSONObject jsonObject);
    }

    /**
     * 加载 充值方提交
     * @param channelId 充值方式id
     * @param serviceId 服务id
     * @param loadPaymentInfoCallback 回调接口
     */
    void loadPaymentInfo(int channelId, int serviceId, PaymentDataSource.LoadPaymentInfoCallback loadPaymentInfoCallback);

    /**
     * 加载 充值方式列表
     * @param loadChannelListCallback
     */
    void loadChannelList(PaymentDataSource.LoadChannelListCallback loadChannelListCallback);

    /**
     * 加载 充值服务列表
     * @param loadServiceListCallback
     */
    void loadServiceList(PaymentDataSource.LoadServiceListCallback loadServiceListCallback);

    /**
     * 缓存 充值方式集合
     * @param originJson
     */
    void cacheChannel(JSONObject originJson);

    /**
     * 缓存 充值服务集合
     * @param originJson
     */
    void cacheService(JSONObject originJson);

    /**
     * 刷新 充值方式 缓存
     */
    void refreshChannel();

    /**
     * 刷新 充值服务 缓存
     */
    void refreshService();

    /**
     * 加载 充值结果
     * @param serialNo 流水号
     * @param payResultConfirmCallback  调取支付结果的回调接口
     */
    void LoadPayResultConfirmMsg(@NonNull String serialNo , @NonNull LoadPayResultConfirmCallback payResultConfirmCallback);

    /**
     * 信用卡交易
     * @param serialNo 流水号
     * @param jsonParams    要提交的信用卡信息
     * @param loadPayCreditCardCallback 回调接口
     */
    void payCreditCard(@NonNull String serialNo , @NonNull String jsonParams , @NonNull LoadPayCreditCardCallback loadPayCreditCardCallback);

}
