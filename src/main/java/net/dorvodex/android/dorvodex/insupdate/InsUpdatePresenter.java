/*
 * Connects the update list view to GetUpdateInsList. The constructor registers the presenter on
 * the view, and getInsList runs the use case through UseCaseHandler and forwards each of its three
 * outcomes to the matching view method. start does nothing.
 */
package net.dorvodex.android.dorvodex.insupdate;

import android.support.annotation.NonNull;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.insupdate.domain.usecase.GetUpdateInsList;

public class InsUpdatePresenter implements InsUpdateContract.Presenter {

    private UseCaseHandler mUseCaseHandler;
    private InsUpdateContract.View mView;
    private GetUpdateInsList mInsUpdateList;

    public InsUpdatePresenter(@NonNull UseCaseHandler useCaseHandler,
                              @NonNull InsUpdateContract.View view,
                              @NonNull GetUpdateInsList insList){
        mUseCaseHandler = useCaseHandler;
        mView = view;
        mInsUpdateList = insList;

        // This call is what gives the view its presenter; the fragment's posted load does nothing
        // until it has been made.
        mView.setPresenter(this);

    }

    @Override
    public void start() {

    }

    @Override
    public void getInsList() {

        // The request value 2 is passed unchanged. Callbacks may reach the view after it is gone,
        // which the fragment handles with isAdded.
        mUseCaseHandler.execute(mInsUpdateList, new GetUpdateInsList.RequestValue(2),
                new UseCase.UseCaseCallBack<GetUpdateInsList.ResponseValue>() {
                    @Override
                    public void onSuccess(GetUpdateInsList.ResponseValue response) {

                        mView.loadInsList(response.getInsItem());
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {

                        mView.onError(stateCode, errorMsg);
                    }

                    @Override
                    public void onRidNotMatch() {
                        mView.ridNotMatch();
                    }
                });

    }
}
