/*
 * Hosts the main Instagram screen. onCreate inflates the layout, and initUI clears the shared
 * search flag, reuses or adds an InstagramFragment, and wires it to a new InstagramPresenter over
 * the repository built from local and remote data sources. The toolbar up button goes to the home
 * page through backHomePage, which is inherited from BaseActivity.
 */
package net.dorvodex.android.dorvodex.instagram;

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
 * instagram的主页面
 */
public class InstagramActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ins_activity);
        initUI();
    }

    /**
     * 初始化fragment，presenter
     */
    private void initUI()
    {
        // Resets the flag that InsSearchActivity sets to true, so the shared state shows that the
        // main screen is active again.
        Constant.INS_IS_SEARCH = false;
        InstagramFragment instagramFragment = (InstagramFragment) getSupportFragmentManager().findFragmentById(R.id.ins_fl);
        // A fragment that the fragment manager restores after recreation is reused; only an empty
        // container gets a new one.
        if (instagramFragment == null)
        {
            instagramFragment = InstagramFragment.getInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), instagramFragment, R.id.ins_fl);
        }
        InsRepository insRepository = InsRepository.getInstance(InsLocalDataSource.getInstance(getApplicationContext()), InsRemoteDataSource.getInstance(getApplicationContext()));

        // Same use case and handler setup as on the search screen; only the view that receives the
        // presenter differs.
        new InstagramPresenter(new GetInsList(insRepository), UseCaseHandler.getInstance(), instagramFragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                backHomePage();
                break;
            default:
                break;
        }
        // The super call still runs after backHomePage, and its result is what this method
        // returns.
        return super.onOptionsItemSelected(item);
    }
}
