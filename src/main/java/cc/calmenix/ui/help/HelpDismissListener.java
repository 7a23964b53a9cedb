/*
 * Callback that HelpFrameBuilder calls when a click on the final step hides the help overlay.
 */
package cc.calmenix.ui.help;

public interface HelpDismissListener {

	void onDismiss();

}
