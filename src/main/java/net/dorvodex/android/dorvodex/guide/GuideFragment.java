/*
 * Onboarding pager that shows three guide images with a row of dots below and an indicator dot
 * that slides to the selected page's position. Tapping an image moves to the next page; on the
 * last page the start button appears, and pressing it stores is_first as false, opens HomeActivity
 * and finishes the activity. The indicator's step is measured only after the first layout pass,
 * and ButterKnife binds the views in onCreateView and unbinds them in onDestroyView. onKeyDown
 * lets the host step back one page.
 */
package net.dorvodex.android.dorvodex.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import com.facebook.FacebookSdk;

import java.util.ArrayList;

import net.dorvodex.android.dorvodex.home.HomeActivity;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;
import net.dorvodex.android.dorvodex.util.SharePreFile;

public class GuideFragment extends Fragment {

    /**
     * These fields are set by GuideFragment_ViewBinding and are null again after onDestroyView
     * unbinds them.
     */
    @BindView(R.id.vp_show)
    ViewPager mViewPager;
    @BindView(R.id.bt_startEnter)
    Button mBtStartEnter;
    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.iv_point)
    ImageView mIvPoint;
    /**
     * 图片ID
     */
    private int[] icons = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};
    /**
     * ImageView数据源
     */
    private ArrayList<ImageView> mIconList;

    /**
     * Pixel distance between the first two dots, set after layout; it is 0 until then, so a page
     * selected earlier puts the indicator at left margin 0.
     */
    private int mPoints;
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_frag, container, false);
        unbinder = ButterKnife.bind(this, view);
        initUI();
        return view;
    }

    private void initUI() {
        mIconList = new ArrayList<>();
        for (int i = 0; i < icons.length; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(icons[i]);
            mIconList.add(imageView);
            ImageView point = new ImageView(getContext());
            point.setImageResource(R.drawable.guide_item_circle_select);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                // Every dot but the first gets a 10dp left gap, converted to pixels by
                // DorvodexUtil.dip2px.
                params.leftMargin = DorvodexUtil.dip2px(10, FacebookSdk.getApplicationContext());
            }
            point.setLayoutParams(params);
            container.addView(point);
        }
        mViewPager.setAdapter(new GuideAdapter(mIconList));
        mViewPager.setCurrentItem(0);
        // The page listener is added after setCurrentItem(0), so the first image gets its tap
        // listener here rather than from onPageSelected.
        mIconList.get(mViewPager.getCurrentItem()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager.getCurrentItem() != mIconList.size() - 1) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // With three images the button shows only at position 2.
                if (position == mIconList.size() - 1) {
                    mBtStartEnter.setVisibility(View.VISIBLE);
                } else {
                    mBtStartEnter.setVisibility(View.GONE);
                }
                // The listener is set again on each selection and captures position, so tapping
                // page i moves to i+1.
                mIconList.get(position).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击图片翻到下一页，最后一页不翻
                        if(position != mIconList.size() - 1){
                            mViewPager.setCurrentItem(position + 1);
                        }
                    }
                });
                //实现移动
                int leftUpdate = position * mPoints;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvPoint.getLayoutParams();
                params.leftMargin = leftUpdate;
                mIvPoint.setLayoutParams(params);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener removes itself after the first layout in which the fragment is added, so
        // the spacing is measured once; it needs at least two dots in container, which three icons
        // give.
        mIvPoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 布局完成后才能取得圆点的位置
                if (isAdded()) {
                    mIvPoint.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    //获得移动的距离
                    mPoints = container.getChildAt(1).getLeft() - container.getChildAt(0).getLeft();
                }
            }
        });
    }

    @OnClick(R.id.bt_startEnter)
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_startEnter:
                // The flag is written before the home screen opens; overridePendingTransition
                // follows startActivity so the custom animation applies to that transition.
                SharePreFile.putBoolean(this.getContext(),"is_first",false);
                startActivity(new Intent(this.getContext(), HomeActivity.class));
                getActivity().overridePendingTransition(R.anim.animation_enter,R.anim.animation_leave);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings; this must run once per bind, because a second unbind
        // throws.
        unbinder.unbind();
    }

    public static GuideFragment getInstance() {
        return new GuideFragment();
    }

    /**
     * Returns true when it consumed the key by moving back a page, false on page 0 so the caller
     * handles it; it reads mViewPager, so it must only be called while the view is bound.
     */
    public boolean onKeyDown(){
        int currentItem = mViewPager.getCurrentItem();
        if (currentItem>0){
            mViewPager.setCurrentItem(currentItem-1);
            return true;
        }
        return false;
    }
}
