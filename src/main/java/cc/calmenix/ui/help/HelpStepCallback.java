/*
 * Hook run with a Context when its help step is replaced or when the overlay is dismissed after
 * it.
 */
package cc.calmenix.ui.help;

import android.content.Context;

public interface HelpStepCallback {

	void run(Context context);

}
