/*
 * Hosts the update list screen by putting an InsUpdateFragment in the ins_update_fl container. It
 * builds an InsUpdatePresenter that links that fragment to a GetUpdateInsList use case backed by
 * the repository singleton. The up arrow in the action bar returns to MessageCenterActivity
 * instead of simply popping back.
 */
package net.dorvodex.android.dorvodex.insupdate;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.base.BaseActivity;
import net.dorvodex.android.dorvodex.data.source.InsRepository;
import net.dorvodex.android.dorvodex.data.source.local.InsLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.InsRemoteDataSource;
import net.dorvodex.android.dorvodex.insupdate.domain.usecase.GetUpdateInsList;
import net.dorvodex.android.dorvodex.messagecenter.MessageCenterActivity;
import net.dorvodex.android.dorvodex.util.ActivityUtils;

public class InsUpdateActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ins_update_ac);

        initUI();
    }

    private void initUI(){

        // A fragment already in the container, e.g. one restored after recreation, is reused so
        // that a second copy is not added.
        InsUpdateFragment insUpdateFragment =
                (InsUpdateFragment) getSupportFragmentManager().findFragmentById(R.id.ins_update_fl);

        if(insUpdateFragment == null) {
            insUpdateFragment = InsUpdateFragment.getInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    insUpdateFragment, R.id.ins_update_fl);
        }

        // The activity keeps no reference to the presenter; its constructor calls setPresenter on
        // the fragment, and the fragment's field is what keeps it reachable.
        new InsUpdatePresenter(
                UseCaseHandler.getInstance(),
                insUpdateFragment,
                new GetUpdateInsList(
                        InsRepository.getInstance(
                                InsLocalDataSource.getInstance(getApplicationContext()),
                                InsRemoteDataSource.getInstance(getApplicationContext())
                        )
                )
        );

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                backMsgPage();
                break;
            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    public void backMsgPage() {
        Intent to_ins = new Intent(getApplicationContext(), MessageCenterActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MessageCenterActivity in the task forward
        // and removes the activities above it rather than starting a second one; finish then drops
        // this screen too.
        to_ins.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(to_ins);
        overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
        finish();
    }

}
