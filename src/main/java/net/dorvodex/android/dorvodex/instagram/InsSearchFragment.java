/*
 * Shows Instagram search results as the View side of InstagramContract. onCreateView binds the
 * views, initUI caches the host activity and sends every change in the input box to the
 * presenter's getSearchList, and initToolbar sets the up button and attaches a RecyclerView
 * adapter backed by mInsList. The presenter answers through loadInsList, which refills that same
 * list and switches between the results and a no-data panel. The panel's button opens a URI from
 * Constant in a browser; onError shows a Snackbar, and ridNotMatch calls the activity's
 * resetSharePreFile and restarts at LoginActivity.
 */
package net.dorvodex.android.dorvodex.instagram;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.base.BaseFragment;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.instagram.adapter.InsRecyclerViewAdapter;
import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;
import net.dorvodex.android.dorvodex.login.LoginActivity;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

/**
 * instagram的搜索页面
 */
public class InsSearchFragment extends BaseFragment implements InstagramContract.View
{
    /**
     * Cast from getActivity in initUI, so this fragment works only inside InsSearchActivity;
     * initToolbar and the click handlers rely on it being set first.
     */
    private InsSearchActivity mActivity;

    /**
     * Stays null until setPresenter is called; the text watcher checks for null, so typing before
     * then sends nothing.
     */
    private InstagramContract.Presenter mPresenter;

    Unbinder unbinder;

    @BindView(R.id.ins_search_toolbar)
    Toolbar mInsSearchToolbar;
    @BindView(R.id.et_ins_input)
    EditText mEditText;
    @BindView(R.id.ins_search_ll)
    LinearLayout mInsSearchLl;
    @BindView(R.id.ins_search_rl)
    RecyclerView mInsSearchRl;
    @BindView(R.id.ll_show_no_data)
    LinearLayout mLlShowNoData;

    /**
     * The adapter holds this same list object, so loadInsList must change it in place with clear
     * and addAll rather than assign a new list.
     */
    private List<InsItem> mInsList;
    private InsRecyclerViewAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.ins_search_fl, container, false);
        // Views must be bound before initUI and initToolbar touch mEditText, the toolbar and the
        // RecyclerView.
        unbinder = ButterKnife.bind(this, view);
        // initUI has to run first because it sets mActivity, which initToolbar dereferences.
        initUI();
        initToolbar();
        return view;
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar()
    {
        mActivity.setSupportActionBar(mInsSearchToolbar);
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);//给返回按钮
            actionBar.setTitle("");
        }

        //初始化reclyview
        mInsList = new ArrayList<>();
        // The adapter receives the list just created above, cast to a raw ArrayList, so both share
        // one instance.
        mAdapter = new InsRecyclerViewAdapter(mActivity, (ArrayList) mInsList);
        mInsSearchRl.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // content updates need not re-measure it.
        mInsSearchRl.setHasFixedSize(true);
        mInsSearchRl.setItemAnimator(new DefaultItemAnimator());
        mInsSearchRl.setAdapter(mAdapter);
    }

    private void initUI()
    {
        mActivity = (InsSearchActivity) getActivity();

        //输入框加监听,在搜索
        mEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (mPresenter != null)
                {
                    // Every change, deletions included, sends the whole current text, so typing
                    // "cat" issues three searches: "c", "ca" and "cat".
                    mPresenter.getSearchList(mEditText.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    public static InsSearchFragment getInstance()
    {
        return new InsSearchFragment();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the ButterKnife bindings; the view fields stay null until onCreateView binds
        // again.
        unbinder.unbind();
    }

    @Override
    public void setPresenter(InstagramContract.Presenter presenter)
    {
        mPresenter = presenter;
    }

    @Override
    public void onError(int stateCode, @Nullable String msg)
    {
        // A null or empty message shows nothing, and the isAdded check keeps a Snackbar from being
        // shown once the fragment has left its activity.
        if (!TextUtils.isEmpty(msg) && isAdded())
        {
            Snackbar.make(mInsSearchLl, msg, Snackbar.LENGTH_SHORT).show();
        }
    }

    @OnClick({R.id.ins_search_bt_commit})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            //当搜索到空数据的时候
            case R.id.ins_search_bt_commit:
                if (isAdded())
                {
                    Intent mIntent = new Intent("android.intent.action.VIEW",
                            Uri.parse(Constant.INS_SEARCH_NO_RESULT_TO_COMMIT));
                    // resolveActivity returns null when no installed app handles the VIEW intent;
                    // a toast about the missing browser is shown then, instead of calling
                    // startActivity.
                    if (mIntent.resolveActivity(mActivity.getPackageManager()) != null)
                    { //启动浏览器
                        mActivity.startActivity(mIntent);
                    } else
                    {
                        Toast.makeText(mActivity,
                                mActivity.getResources().getString(
                                        R.string.Not_Browser), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void loadInsList(@NonNull InsItem insItem)
    {
        DorvodexLogger.debugNoSave("ins search list");
        // Clearing and then adding all search results keeps the list and the adapter on the same
        // object.
        mInsList.clear();
        mInsList.addAll(insItem.getSearchList());
        // The null branch matters only if initToolbar has not created an adapter; normally
        // notifyDataSetChanged redraws from the refilled list.
        if (mAdapter == null)
        {
            mAdapter = new InsRecyclerViewAdapter(mActivity, (ArrayList) mInsList);
            mInsSearchRl.setAdapter(mAdapter);
        } else
        {
            mAdapter.notifyDataSetChanged();
        }

        // The no-data panel shows only when the result list is empty and isSearchData is false. An
        // empty list with isSearchData true hides the panel and shows the empty RecyclerView.
        if (insItem.getSearchList().size() <= 0 && !insItem.isSearchData())
        {
            mLlShowNoData.setVisibility(View.VISIBLE);
            mInsSearchRl.setVisibility(View.GONE);
        } else
        {
            mLlShowNoData.setVisibility(View.GONE);
            mInsSearchRl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void ridNotMatch()
    {
        // Skipped when the fragment is detached, since getString and getActivity need a live host.
        if (isAdded())
        {
            DorvodexLogger.debugNoSave("ins rid not match");
            mActivity.resetSharePreFile();
            String debug_msg = getString(R.string.common_msg_device_removed_from_account);
            Toast.makeText(getActivity(), debug_msg, Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("deviceRemoved", "yes");
            // NEW_TASK with CLEAR_TASK starts LoginActivity in a fresh task and removes the
            // Instagram screens from the back stack; the deviceRemoved extra carries "yes" to the
            // login screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            mActivity.finish();
            mActivity.overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
        }
    }
}
