/*
 * Named connection progress steps, from 0 when disconnected up to 5 for configuration.
 */
package net.dorvodex.android.sdk;

/** Progress. */
public class Progress {
  public static final int PROGRESS_DISCONNECTED = 0;
  public static final int PROGRESS_DNS = 1;
  public static final int PROGRESS_NETCHECK = 2;
  public static final int PROGRESS_REDIRECT = 3;
  public static final int PROGRESS_AUTH = 4;
  public static final int PROGRESS_CONFIG = 5;
}
