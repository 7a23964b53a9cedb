/*
 * Shows the user's apps in a RecyclerView and hands user actions (sort toggle, search typing,
 * deep-link query parameters) to an AppListContract presenter, which answers through the show,
 * loading and error methods below. The presenter's full list arrives in showOriginAppList and is
 * kept as mCurrentList, the base that sorting and searching work on. Results come back through
 * showLocalAppList and are copied into mAppList, the one list the adapter holds. setPresenter must
 * run before onResume, because onResume calls mPresenter.start() without a null check. Each resume
 * consumes and clears the activity intent's data, so a link is handled once.
 */
package net.dorvodex.android.dorvodex.applist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import com.google.gdata.util.common.base.Preconditions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.applist.domain.model.AppList;
import net.dorvodex.android.dorvodex.base.BaseFragment;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.login.LoginActivity;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

public class AppListFragment extends BaseFragment implements AppListContract.View, TextWatcher {
    @BindView(R.id.app_list_recyclerview)
    RecyclerView mRecyclerview;
    @BindView(R.id.ll_no_search_result)
    LinearLayout mNoSearchResult;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.tv_search)
    TextView mTvSearch;
    @BindView(R.id.tv_sort)
    TextView mTvSort;
    @BindView(R.id.searchIcon)
    TextView mNoSearchIcon;
    @BindView(R.id.ll_contains_toolbar)
    LinearLayout mContainsToolbar;
    @BindView(R.id.ll_search_toolbar)
    LinearLayout mSearchToolBar;
    @BindView(R.id.search_backbtn)
    TextView mBackIcon;
    @BindView(R.id.app_list_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.search_apps_editText)
    EditText mEditText;

    Unbinder unbinder;
    private RecyclerView.LayoutManager mLayoutManager;
    private AppListAdapter mAdapter;
    private AppListContract.Presenter mPresenter;

    //app list
    private List<AppList> mAppList;
    private List<AppList> mCurrentList;

    private boolean isSorted = false;

    private Handler mHandler;
    private AppListActivity mActivity;
    private Animation mAnimLeftToRight;
    private Animation mAnimRightToLeft;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.app_list_fl, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initUI();
        return rootView;
    }


    /**
     * Handles the "from" and "jump" query parameters of the URI that started the activity. "from"
     * is URL-decoded and sent to the presenter. "jump" is decoded and opened with ACTION_VIEW.
     * URLDecoder throws IllegalArgumentException on a bad escape such as "%zz", so such a value is
     * only logged.
     */
    private void getHtml() {
        //handle the uri the activity was started with
        Uri uri = getActivity().getIntent().getData();
        if (uri != null) {
            //getFrom,jump
            String from = uri.getQueryParameter("from");
            String jump = uri.getQueryParameter("jump");
            if (from != null && !"".equalsIgnoreCase(from)) {
                try {
                    String from_decode = URLDecoder.decode(from, "UTF-8");
                    // Returning here ends the whole method, so a "jump" parameter in the same URI
                    // is also not handled when there is no presenter.
                    if (mPresenter == null) {
                        return;
                    }
                    mPresenter.getNotifyBack(from_decode);
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    DorvodexLogger.debugAndSave("url scheme from " + e.toString());
                }
            }
            if (jump != null && !"".equalsIgnoreCase(jump)) {
                try {
                    String jump_decode = URLDecoder.decode(jump, "UTF-8");
                    Intent intent_url = new Intent(Intent.ACTION_VIEW, Uri.parse(jump_decode));
                    // startActivity is only called when some activity resolves the URI, since
                    // starting an unresolvable intent throws ActivityNotFoundException.
                    if (intent_url.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent_url);
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    DorvodexLogger.debugAndSave("url scheme jump " + e.toString());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.start();
        //get Html
        getHtml();
        // Clearing the data after handling it stops the same link from being handled again on the
        // next resume.
        getActivity().getIntent().setData(null);
    }

    private void initUI() {
        mActivity = (AppListActivity) getActivity();
        // mAppList is created as an ArrayList here and never reassigned, which keeps the cast
        // below valid. The adapter keeps this same object, so later updates use clear/addAll and
        // notifyDataSetChanged rather than a new list.
        mAppList = new ArrayList<>();
        mCurrentList = new ArrayList<>();
        mHandler = new Handler();
        initToolBar();
        // One asset font is loaded once and applied to the four text views below.
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "Dorvodex-Android.ttf");
        mAnimLeftToRight = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_to_right);
        mAnimRightToLeft = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_to_left);
        mTvSort.setTypeface(customFont);
        mTvSearch.setTypeface(customFont);
        mNoSearchIcon.setTypeface(customFont);
        mBackIcon.setTypeface(customFont);
        mRecyclerview.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerview.setLayoutManager(mLayoutManager);
        mRecyclerview.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives whatever mPresenter holds at this moment. If setPresenter has not
        // run yet, that is null.
        mAdapter = new AppListAdapter(getContext(), (ArrayList<AppList>) mAppList, mPresenter);
        mRecyclerview.setAdapter(mAdapter);
        // Every edit to the search box now reaches onTextChanged, which runs a search.
        mEditText.addTextChangedListener(this);
        //set icon background
        DorvodexUtil.setIconBackground(getContext(), mTvSearch);
        DorvodexUtil.setIconBackground(getContext(), mTvSort);
    }

    private void initToolBar() {
        mActivity.setSupportActionBar(mToolbar);
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getContext().getResources().getString(R.string.BoostedApps_title));
            actionBar.setElevation(DorvodexUtil.dip2px(4f, getContext()));
        }
    }

    @OnClick({R.id.tv_sort, R.id.tv_search, R.id.search_backbtn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search:
                if (isAdded()) {
                    // Swaps the normal toolbar for the search toolbar and focuses the input. The
                    // keyboard is forced open 500 ms later, and the getActivity() check skips this
                    // if the fragment has been detached by then.
                    mSearchToolBar.startAnimation(mAnimRightToLeft);
                    mSearchToolBar.setVisibility(View.VISIBLE);
                    mEditText.requestFocus();
                    mContainsToolbar.setVisibility(View.GONE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInputFromWindow(mEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                            }
                        }
                    }, 500);
                }

                break;
            case R.id.tv_sort:
                if (isAdded()) {
                    // isSorted true means the list is currently alphabetical. Each tap flips the
                    // flag, changes the icon text and re-sorts mCurrentList in place through the
                    // presenter.
                    if (isSorted) {
                        mTvSort.setText(R.string.sortttf);
                        isSorted = false;
                        //Sort By Flow
                        mPresenter.SortAppFlow("SortFlow", mCurrentList);
                    } else {
                        mTvSort.setText(R.string.sortalphabetttf);
                        isSorted = true;
                        //sort ABC
                        mPresenter.SortAppFlow("SortABC", mCurrentList);
                    }
                }


                break;
            case R.id.search_backbtn:
                mSearchToolBar.startAnimation(mAnimLeftToRight);
                mContainsToolbar.setVisibility(View.VISIBLE);
                mSearchToolBar.setVisibility(View.GONE);
                // Clearing the text fires onTextChanged with an empty string, so the presenter
                // shows the whole mCurrentList again, sorted by flow. The keyboard is then hidden
                // after 500 ms.
                mEditText.setText("");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                        }
                    }
                }, 500);

                break;
            default:
                break;
        }
    }


    /**
     * Returns a new fragment with no arguments. The presenter is attached afterwards through
     * setPresenter.
     */
    public static AppListFragment getInstance() {
        return new AppListFragment();
    }


    @Override
    public void showOriginAppList(List<AppList> appLists) {
        if (isAdded()) {
            mCurrentList = appLists;
            mAppList.clear();
            mAppList.addAll(appLists);
            if (mAppList.size() <= 0) {
                mNoSearchResult.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setVisibility(View.GONE);
            } else {
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                mNoSearchResult.setVisibility(View.GONE);
            }
            // The adapter is normally already built by initUI. This branch only creates one if it
            // is missing.
            if (mAdapter == null) {
                mAdapter = new AppListAdapter(getContext(), (ArrayList<AppList>) mAppList, mPresenter);
                mRecyclerview.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }

            //disable pull to refresh
            mSwipeRefreshLayout.setEnabled(false);
        }

    }

    @Override
    public void showLocalAppList(List<AppList> appLists) {
        if (isAdded()) {
            mAppList.clear();
            mAppList.addAll(appLists);
            if (mAppList.size() <= 0) {
                mNoSearchResult.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setVisibility(View.GONE);
            } else {
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                mNoSearchResult.setVisibility(View.GONE);
            }
            if (mAdapter == null) {
                mAdapter = new AppListAdapter(getContext(), (ArrayList<AppList>) mAppList, mPresenter);
                mRecyclerview.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            //disable pull to refresh
            mSwipeRefreshLayout.setEnabled(false);
        }
    }


    @Override
    public void setLoadingIndicator(boolean showProgress) {
        if (isAdded()) {
            mSwipeRefreshLayout.setRefreshing(showProgress);
        }
    }

    @Override
    public void onError(String errorMsg) {
        if (isAdded()) {
            // TextUtils.isEmpty is true for both null and "", so either case falls back to the
            // generic internal-error message.
            if (!TextUtils.isEmpty(errorMsg)) {
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.common_msg_internal_error), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void showRidNotMatch() {
        if (isAdded()) {
            AppListActivity activity = (AppListActivity) getActivity();
            activity.resetSharePreFile();
            Toast.makeText(getActivity(), getString(R.string.common_msg_device_removed_from_account),
                    Toast.LENGTH_SHORT)
                    .show();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("deviceRemoved", "yes");
            startActivity(intent);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
        }
    }

    @Override
    public void showAppListDialog(@NonNull DialogInfo dialogInfo) {
        if (isAdded()) {
            // Dialog display is delegated to the hosting AppListActivity, so this fragment only
            // works inside that activity.
            AppListActivity activity = (AppListActivity) getActivity();
            activity.showInterfaceDialog(dialogInfo);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife view bindings made in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void setPresenter(AppListContract.Presenter presenter) {
        // checkNotNull throws a NullPointerException with this message when presenter is null, so
        // mPresenter is never set to null here.
        mPresenter = Preconditions.checkNotNull(presenter, "presenter is null");
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Reads the whole box text rather than the changed range, so each keystroke reruns the
        // full search over mCurrentList.
        mPresenter.getSearchApp(mEditText.getText().toString(), mCurrentList);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
