package net.dorvodex.android.sdk;

/**
 * This is the selection-key attachment. Both sides of a pair share the app source port, and the
 * flag tells them apart.
 */
public class ProxyConnKey {
  /** application source port. */
  private Integer mAppSrcPort;
  /** application connection. */
  private Boolean mIsAppConnKey;

  /**
   * Constructor.
   *
   * @param srcPort application source port
   * @param isAppConn is application connection
   */
  public ProxyConnKey(Integer srcPort, Boolean isAppConn) {
    this.mAppSrcPort = srcPort;
    this.mIsAppConnKey = isAppConn;
  }

  /** is application connection key. */
  public Boolean isAppConnKey() {
    return mIsAppConnKey;
  }

  /** is proxy connection key. */
  public Boolean isProxyConnKey() {
    return !mIsAppConnKey;
  }

  /** connection key. */
  public Integer connectionKey() {
    return mAppSrcPort;
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    // [T] marks the app side and [P] the proxy side.
    return mIsAppConnKey ? "[T]:" + mAppSrcPort : "[P]:" + mAppSrcPort;
  }
}
