/*
 * A class with no members; FirewallSecurity hashes its name.
 */
package cc.calmenix.network.common;

public class EmptyMarker {
}
