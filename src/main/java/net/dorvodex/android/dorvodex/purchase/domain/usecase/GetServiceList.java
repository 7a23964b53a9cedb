/*
 * Use case that loads purchasable services from PaymentRepository and reshapes them into a
 * DorvodexService for the purchase screen. After an optional forced refresh, the success callback
 * copies each Service into a DorvodexServiceItem and splits the items by type into the flow list
 * and the limit list. Each item except a reference item gets a savings figure computed against an
 * earlier entry in the list. The result and any dialog info go to onSuccess, while a failure
 * forwards only the code and message.
 */
package net.dorvodex.android.dorvodex.purchase.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.Service;
import net.dorvodex.android.dorvodex.data.source.PaymentDataSource;
import net.dorvodex.android.dorvodex.data.source.PaymentRepository;
import net.dorvodex.android.dorvodex.purchase.domain.model.DorvodexService;
import net.dorvodex.android.dorvodex.purchase.domain.model.DorvodexServiceItem;

import org.json.JSONObject;

/**
 * 获取服务产品列表
 */

public class GetServiceList extends UseCase<GetServiceList.RequestValue, GetServiceList.ResponseValue> {

    private PaymentRepository mPaymentRepository;

    public GetServiceList(@NonNull PaymentRepository paymentRepository) {
        mPaymentRepository = Preconditions.checkNotNull(paymentRepository, "PaymentRepository is null");
    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {
        if (requestValues.isForceRefresh()) {
            mPaymentRepository.refreshService();
        }

        mPaymentRepository.loadServiceList(new PaymentDataSource.LoadServiceListCallback() {
            @Override
            public void onServiceListLoaded(List<Service> serviceList, String message, String title, String remark, String saveTemplate, @Nullable DialogInfo dialogInfo) {

                DorvodexService mBuyService = new DorvodexService();
                mBuyService.setSave(saveTemplate);
                mBuyService.setRemark(remark);

                List<DorvodexServiceItem> flowList = new ArrayList<>();//流量最优价
                List<DorvodexServiceItem> monthList = new ArrayList<>();//限时精品

                // Counts the NORMAL items seen so far. The else branch uses it as the index of its
                // reference item, which is the first non-NORMAL item only when all NORMAL items
                // come first in the list.
                int a = 0;
                for (int i = 0; i < serviceList.size(); i++) {
                    DorvodexServiceItem item = new DorvodexServiceItem();
                    Service service = serviceList.get(i);
                    item.setServiceId(service.getId());
                    item.setName(service.getName());
                    item.setDesc(service.getDescription());
                    item.setValue(service.getValue());
                    item.setFlow(service.getFlow());
                    item.setIcon(service.getIconString());
                    item.setSpIcon(service.getFlagIconString());
                    item.setSpColor(service.getFlagColor());
                    item.setSpName(service.getFlagName());
                    if (service.getType().equals(Service.ServiceType.NORMAL)) {
                        item.setItemType(true);
                        // Index 0 has no earlier item to compare with, so the first entry gets no
                        // savings value set. Each later NORMAL item is compared with index 0,
                        // whatever type that item is.
                        if (i > 0) {
                            //流量最优价计算，获取实惠的省钱率
                            double flow_i = serviceList.get(i).getFlow();
                            double flow_one = serviceList.get(0).getFlow();
                            double l = flow_i / flow_one;
                            double value = l * serviceList.get(0).getValue();
                            // The price of item 0 is scaled by the flow ratio, the actual price is
                            // subtracted, and the difference is divided by 10. Example: item 0 has
                            // flow 10 and value 100, item i has flow 30 and value 250, so l = 3,
                            // value = 300 and savePrice = (300 - 250) / 10 = 5.
                            double savePrice = (value - serviceList.get(i).getValue()) / 10;
                            item.setProvince(savePrice);
                        }
                        a++;
                        flowList.add(item);
                    } else {
                        item.setItemType(false);
                        // Example with types N, N, L, L: a is 2 at index 2, so that item gets no
                        // savings value, and index 3 is compared with index 2. A negative result
                        // means the item costs more than the scaled reference price.
                        if (i > a) {
                            //限时推荐计算，获取实惠的省钱率
                            double flow = serviceList.get(i).getFlow() / serviceList.get(a).getFlow();
                            double valueM = flow * serviceList.get(a).getValue();
                            double save_price = (valueM - serviceList.get(i).getValue()) / 10;
                            item.setProvince(save_price);
                        }
                        monthList.add(item);
                    }
                }

                // An empty service list still succeeds, with both lists empty.
                mBuyService.setFlowList(flowList);
                mBuyService.setLimitList(monthList);

                ResponseValue responseValue = new ResponseValue(mBuyService, dialogInfo);
                getUseCaseCallBack().onSuccess(responseValue);
            }

            @Override
            public void onFailed(int errorCode, String errMsg, @Nullable JSONObject jsonObject, @Nullable List<Service> localCache) {
                getUseCaseCallBack().onError(errorCode, errMsg);
            }
        });
    }

    public static class RequestValue implements UseCase.RequestValues {
        private boolean isForceRefresh;

        public RequestValue(boolean isForceRefresh) {
            this.isForceRefresh = isForceRefresh;
        }

        public boolean isForceRefresh() {
            return isForceRefresh;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private DorvodexService mBuyService;

        private DialogInfo mDialogInfo;

        public ResponseValue(DorvodexService buyService, DialogInfo dialogInfo) {
            mBuyService = buyService;
            mDialogInfo = dialogInfo;
        }

        public DialogInfo getDialogInfo() {
            return mDialogInfo;
        }

        public DorvodexService getBuyService() {
            return mBuyService;

        }
    }
}
