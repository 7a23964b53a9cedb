/*
 * Declares the two sides of the Instagram screens. The Presenter fetches the main list or a search
 * list. The View receives the result, an error with a state code and optional message, or the
 * ridNotMatch notice.
 */
package net.dorvodex.android.dorvodex.instagram;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.BaseView;
import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;

/**
 * 契约
 */
public class InstagramContract
{
    interface Presenter extends BasePresenter
    {
        //获取ins列表
        void getInsList();

        /**
         * InsSearchFragment calls this with the full input text on every change, so the text may
         * be empty after the last character is deleted.
         */
        void getSearchList(@NonNull String search);
    }

    interface View extends BaseView<Presenter>
    {
        //错误处理
        void onError(int stateCode, @Nullable String msg);

        //加载ins首页数据
        void loadInsList(@NonNull InsItem insItem);

        //rid 不匹配的情况
        void ridNotMatch();
    }
}
