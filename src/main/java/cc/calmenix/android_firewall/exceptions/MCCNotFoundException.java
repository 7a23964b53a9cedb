/*
 * Checked exception with no message, thrown when the telephony service or the SIM subscriber ID is
 * unavailable.
 */
package cc.calmenix.android_firewall.exceptions;

public class MCCNotFoundException extends Exception {
    public MCCNotFoundException() {
        super();
    }
}
