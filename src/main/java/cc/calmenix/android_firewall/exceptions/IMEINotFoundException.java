/*
 * Checked exception with no message, thrown when no telephony service exists to read the device
 * ID.
 */
package cc.calmenix.android_firewall.exceptions;

public class IMEINotFoundException extends Exception {
    public IMEINotFoundException() {
        super();
    }
}
