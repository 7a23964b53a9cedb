/*
 * Pairs the update list screen's View, which shows a loaded item, an error or a ridNotMatch
 * result, with a Presenter whose getInsList starts the load.
 */
package net.dorvodex.android.dorvodex.insupdate;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.BaseView;
import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;

public interface InsUpdateContract {

    interface View extends BaseView<Presenter> {
        void onError(int stateCode,@Nullable String msg);
        void loadInsList(@NonNull InsItem insItem);

        void ridNotMatch();
    }

    interface Presenter extends BasePresenter{
        void getInsList();
    }

}
