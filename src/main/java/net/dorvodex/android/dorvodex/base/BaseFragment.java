package net.dorvodex.android.dorvodex.base;

import android.support.v4.app.Fragment;

import net.dorvodex.android.dorvodex.base.domain.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述: Fragment 基类. Registers the fragment on the default EventBus from onStart until its view
 * is destroyed, so subclasses receive MessageEvent ("conn" / "disConn") by overriding onMessageEvent.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Connection state events posted by the controller service; ignored unless overridden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
    }
}
