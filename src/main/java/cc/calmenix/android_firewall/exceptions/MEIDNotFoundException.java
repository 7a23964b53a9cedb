/*
 * Checked exception with no message, raised when the device ID lookup behind the MEID fails.
 */
package cc.calmenix.android_firewall.exceptions;

public class MEIDNotFoundException extends Exception {
    public MEIDNotFoundException() {
        super();
    }
}
