/*
 * Connects the side menu view to two use cases, running both through a UseCaseHandler. start
 * fetches the phone number and gear id and passes them to the view with setShowData; errors are
 * ignored, so the view keeps its current text. fakeDnsResolve refreshes host addresses and uses a
 * static flag to skip new requests while one is running. The constructor registers the presenter
 * with the view, so the view has its presenter as soon as the presenter is built.
 */
package net.dorvodex.android.dorvodex.base;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.base.domain.usecase.GetPhoneNum;
import net.dorvodex.android.dorvodex.base.domain.usecase.RefreshHostIpAddress;

class SlideMenuPresenter implements SlideMenuContract.Presenter {
    private UseCaseHandler mUseCaseHandler;
    private SlideMenuContract.View mView;
    private GetPhoneNum mGetPhoneNum;
    private RefreshHostIpAddress mRefreshHostIpAddress;
    /**
     * Static, so the flag is shared by every presenter instance; it is set before execute and
     * cleared only in onSuccess and onError.
     */
    private static boolean mIsRefreshHostInProgress = false;

     SlideMenuPresenter(@NonNull UseCaseHandler useCaseHandler, @NonNull SlideMenuContract.View view,
                        @NonNull GetPhoneNum getPhoneNum, @NonNull RefreshHostIpAddress refreshHostIpAddress) {
        mUseCaseHandler = Preconditions.checkNotNull(useCaseHandler, "UseCaseHandler is null");
        mView = Preconditions.checkNotNull(view, "SlideMenuContract.View is null");
        mGetPhoneNum = Preconditions.checkNotNull(getPhoneNum, "GetPhoneNum is null");
        mRefreshHostIpAddress = Preconditions.checkNotNull(refreshHostIpAddress, "RefreshHostIpAddress is null");
        // This call passes through setPresenter's null check; only after it may the fragment's
        // onResume call into the presenter.
        mView.setPresenter(this);
    }



    @Override
    public void start() {
        getAccountInfo();
    }

    @Override
    public void getAccountInfo() {
        // No request value is needed; on success the view receives the phone number and gear id
        // through setShowData, and failures change nothing.
        mUseCaseHandler.execute(mGetPhoneNum, null, new UseCase.UseCaseCallBack<GetPhoneNum.ResponseValue>() {
            @Override
            public void onSuccess(GetPhoneNum.ResponseValue response) {
                mView.setShowData(response.getPhoneNum(), response.getGearId());
            }

            @Override
            public void onError(int stateCode, String errorMsg) {

            }

            @Override
            public void onRidNotMatch() {

            }
        });
    }

    @Override
    public void fakeDnsResolve(@NonNull Context context) {
        // A second call made before the callback clears the flag returns without doing anything,
        // so resumes in quick succession start only one refresh.
        if(!mIsRefreshHostInProgress){
            mIsRefreshHostInProgress = true;
            RefreshHostIpAddress.RequestValue requestValue = new RefreshHostIpAddress.RequestValue(context);
            mUseCaseHandler.execute(mRefreshHostIpAddress,requestValue, new UseCase.UseCaseCallBack<RefreshHostIpAddress.ResponseValue>() {
                @Override
                public void onSuccess(RefreshHostIpAddress.ResponseValue response) {
                    mIsRefreshHostInProgress = false;
                }

                @Override
                public void onError(int stateCode, String errorMsg) {
                    mIsRefreshHostInProgress = false;
                }

                @Override
                public void onRidNotMatch() {
                }
            });
        }
    }
}
