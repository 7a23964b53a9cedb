/*
 * Callback that lets a view add its HelpStep entries to a HelpFrameBuilder when
 * applyBuildListeners runs.
 */
package cc.calmenix.ui.help;

public interface HelpBuildListener {

	void onBuild(HelpFrameBuilder builder);

}
