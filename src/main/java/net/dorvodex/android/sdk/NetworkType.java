/*
 * Network type codes passed as the first argument of traffic callbacks.
 */
package net.dorvodex.android.sdk;

/** NetworkType. */
public class NetworkType {
  public static final int WIFI = 0;
  public static final int CELLULAR = 1;
}
