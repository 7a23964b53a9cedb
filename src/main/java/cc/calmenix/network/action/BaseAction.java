/*
 * Base type for action handlers: subclasses set `actionName` in their constructor, and `handle`
 * returns 2 unless overridden.
 */
package cc.calmenix.network.action;

import android.content.Context;
import android.content.Intent;

public abstract class BaseAction {

    protected String actionName;

    public final String getActionName() {
        return actionName;
    }

    public int handle(Context context, Intent intent) {
        return 2;
    }
}
