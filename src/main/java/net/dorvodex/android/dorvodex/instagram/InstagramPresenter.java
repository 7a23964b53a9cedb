/*
 * Connects a list screen to the GetInsList use case. The constructor registers itself with the
 * view, so the view's field is the only reference to the presenter shown here. getInsList runs the
 * use case through the UseCaseHandler and passes each of its three callback outcomes to the
 * matching view method. getSearchList instead filters the shared Constant.INS_ALL_LIST in memory
 * and does not use the use case at all.
 */
package net.dorvodex.android.dorvodex.instagram;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;
import net.dorvodex.android.dorvodex.instagram.domain.usecase.GetInsList;

public class InstagramPresenter implements InstagramContract.Presenter {

    private GetInsList mGetInsList;
    private UseCaseHandler mUseCaseHandler;
    private InstagramContract.View mInstagramView;

    public InstagramPresenter(@NonNull GetInsList getInsList, @NonNull UseCaseHandler useCaseHandler, @NonNull InstagramContract.View instagramView) {
        mGetInsList = getInsList;
        mUseCaseHandler = useCaseHandler;
        mInstagramView = instagramView;

        // Handing this presenter to the view inside the constructor means the view can call
        // getInsList as soon as construction returns.
        mInstagramView.setPresenter(this);
    }


    @Override
    public void start() {

    }

    @Override
    public void getInsList() {
        // The request goes through the handler rather than straight to the use case, and the
        // request value is 1 on every call; the result arrives only through the anonymous callback
        // below.
        mUseCaseHandler.execute(mGetInsList, new GetInsList.RequestValue(1), new UseCase.UseCaseCallBack<GetInsList.ResponseValue>() {
            @Override
            public void onSuccess(GetInsList.ResponseValue response) {
                InsItem ins = response.getInsItem();
                // Flagging the fetched item as non-search data means that, in search mode, a view
                // that gets an empty list shows its no-data panel.
                ins.setSearchData(false);
                mInstagramView.loadInsList(ins);
            }

            @Override
            public void onError(int stateCode, String errorMsg) {
                mInstagramView.onError(stateCode, errorMsg);
            }

            @Override
            public void onRidNotMatch() {
                mInstagramView.ridNotMatch();
            }
        });

    }

    @Override
    public void getSearchList(@NonNull String str) {
        ArrayList<InsItem> searchList = new ArrayList<>();
        InsItem ins = new InsItem();
        for (int i = 0; i < Constant.INS_ALL_LIST.size(); i++) {
            InsItem item = Constant.INS_ALL_LIST.get(i);
            // The match ignores case and looks inside the description: the query "ab" keeps an
            // item described as "Fab Shop". Every description contains the empty string, so an
            // empty query matches every item, but the branch below discards those matches.
            if (item.getDesc().toLowerCase().contains(str.toLowerCase())) {
                searchList.add(item);
            }
        }
        // An empty query sends an empty list flagged as search data. A non-empty query sends its
        // matches flagged false, so a real query with zero matches lets the views show their
        // no-data panel.
        if (!TextUtils.isEmpty(str)) {
            ins.setSearchData(false);
            ins.setSearchList(searchList);
            mInstagramView.loadInsList(ins);
        } else {
            ins.setSearchData(true);
            ins.setSearchList(new ArrayList<InsItem>());
            mInstagramView.loadInsList(ins);
        }

    }
}
