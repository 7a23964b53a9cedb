/*
 * Routes intents sent to the background service to one handler per action string. A lazily created
 * singleton builds a map from each handler's action name to that handler. `dispatch` looks up the
 * intent's action and returns the handler's int result, or 2 when nothing is registered for it.
 * Handlers are added only inside the constructor, so the set is fixed once `getInstance` has first
 * run.
 */
package cc.calmenix.network.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

import cc.calmenix.util.DebugLog;

public final class ActionRegistry {

    private static ActionRegistry instance = null;
    private final HashMap<String, BaseAction> handlers;

    private ActionRegistry() {
        handlers = new HashMap<String, BaseAction>();
        // Register each action's handler.
        register(new UpdateAction());
        register(new DownloadUpdateAction());
        register(new PackageInstalledAction());
        register(new PackageUninstalledAction());
        register(new ShowToastAction());
        register(new CommonNotifyAction());
        register(new VpnDialogsNoneAction());
        register(new ErrorMsgAction());
        register(new ScreenUnlockIdleAction());
    }

    /**
     * Synchronized on the class, so concurrent first calls still build only one registry and
     * register each handler once.
     */
    public synchronized static ActionRegistry getInstance() {
        if (instance == null) {
            instance = new ActionRegistry();
        }
        return instance;
    }

    private void register(BaseAction ah) {
        synchronized (handlers) {
            // A second handler with an existing action name throws, so a copied name makes the
            // first `getInstance` call fail.
            if (handlers.containsKey(ah.getActionName())) {
                throw new RuntimeException("Duplicated action name");
            } else {
                handlers.put(ah.getActionName(), ah);
            }
        }
    }

    /**
     * A null intent or an empty action throws before the map is read. Callers must send intents
     * that carry an action.
     */
    public final int dispatch(Context context, Intent intent) {
        if (intent == null) {
            throw new RuntimeException("Intent NullPointerException");
        }
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            throw new RuntimeException("Intent without action");
        }
        new StringBuilder("#2096 receive action:").append(action);
        DebugLog.debug();
        final int result;
        synchronized (handlers) {
            if (!handlers.containsKey(action)) {
                DebugLog.debug();
                result = 2;
            } else {
                result = handlers.get(action).handle(context, intent);
            }
        }
        return result;
    }
}
