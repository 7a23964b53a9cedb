/*
 * Hosts the Instagram search screen. onCreate inflates the layout, then initUI marks search mode
 * in the shared Constant flag, reuses or adds the InsSearchFragment, and wires it to a new
 * InstagramPresenter built over the repository from local and remote data sources. Both the
 * toolbar up button and the back key lead to backInsPage, which returns to InstagramActivity with
 * the home transition and finishes this activity.
 */
package net.dorvodex.android.dorvodex.instagram;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.base.BaseActivity;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.source.InsRepository;
import net.dorvodex.android.dorvodex.data.source.local.InsLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.InsRemoteDataSource;
import net.dorvodex.android.dorvodex.instagram.domain.usecase.GetInsList;
import net.dorvodex.android.dorvodex.util.ActivityUtils;

/**
 * instagram的搜索页面
 */
public class InsSearchActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ins_search_ac);
        initUI();
    }

    private void initUI()
    {
        // Set before the presenter is built, so the shared flag already shows search mode during
        // setup; InstagramActivity sets it back to false.
        Constant.INS_IS_SEARCH = true;
        InsSearchFragment insSearchFragment = (InsSearchFragment) getSupportFragmentManager().findFragmentById(R.id.ins_search_fl);
        // After recreation the fragment manager restores the old fragment, so a new one is added
        // only when the container is empty.
        if (insSearchFragment == null)
        {
            insSearchFragment = InsSearchFragment.getInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), insSearchFragment, R.id.ins_search_fl);
        }
        InsRepository insRepository = InsRepository.getInstance(InsLocalDataSource.getInstance(getApplicationContext()), InsRemoteDataSource.getInstance(getApplicationContext()));

        // The activity keeps no reference to the presenter it creates here.
        new InstagramPresenter(new GetInsList(insRepository), UseCaseHandler.getInstance(), insSearchFragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            //点击搜索界面的返回键
            case android.R.id.home:
                backInsPage();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 回到ins页面
     */
    public void backInsPage()
    {
        Intent to_ins = new Intent(getApplicationContext(), InstagramActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an InstagramActivity already in the stack and drops
        // what sits above it, instead of stacking a second copy.
        to_ins.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(to_ins);
        overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
        finish();
    }

    /**
     * 当用户按back键的时候
     */
    @Override
    public void onBackPressed()
    {
        // The default back handling runs first, and backInsPage then still opens the main
        // Instagram page with the home transition.
        super.onBackPressed();
        backInsPage();
    }
}
