/*
 * Runs a bound VPN service that gives clients an AIDL binder, passes start settings to a shared
 * NativeManager and runs it on its own thread. It relays the native layer's state, progress, log
 * and traffic events back to every registered callback. startVpnService packs the port list into a
 * bitmask and pushes the configuration. It starts the thread only when the state is 0 or 4 and no
 * thread is recorded, and a state-4 report clears that record so a later start can run. Each
 * broadcast holds mLock, because the RemoteCallbackList allows one broadcast at a time while
 * events arrive from several threads.
 */
package net.dorvodex.android.sdk;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** DorvodexVpnService. */
public class DorvodexVpnService extends VpnService implements INativeContract.INmSocketListener
    , INativeContract.INmStateListener, INativeContract.INmTrafficListener {

  static {
    // Runs when the class is first initialised, so the native library is loaded before onCreate
    // wires up NativeManager.
    System.loadLibrary("android_firewall_proxy");
  }

  /**
   * Created in onCreate and used only to post the delayed state-4 broadcast.
   */
  private Handler mHandler;

  /** native manager. */
  private NativeManager mNativeManager;

  /** connection state. */
  private int mState = 0;

  /** connection progress. */
  private int mProgress = 0;

  /** packed application version. */
  private int mAppVer = 0;

  /**
   * implement of IDorvodexVpnService.Stub.
   *
   */
  private IBinder mBinder = new IDorvodexVpnService.Stub() {
    
    @Override
    public void registerCallback(IDorvodexVpnServiceCallback cb) throws RemoteException {
      // Each registered callback gets every later broadcast; RemoteCallbackList drops a callback
      // whose process dies.
      mCallbacks.register(cb);
    }
    
    @Override
    public void unregisterCallback(IDorvodexVpnServiceCallback cb) throws RemoteException {
      mCallbacks.unregister(cb);
    }
    
    @Override
    public void vpnStart(String gearId, String regId, long[] redIpList)
        throws RemoteException {
      // The empty port array makes startVpnService use its default port list, and the null socket
      // path leaves the manager's path unchanged.
      startVpnService(gearId, regId, redIpList, new int[]{}, null);
    }

    @Override
    public void vpnStartWithConfig(String gearId, String regId, long[] redIpList,
        int[] portList, String sockPath) throws RemoteException {
      startVpnService(gearId, regId, redIpList, portList, sockPath);
    }

    @Override
    public void vpnStop() throws RemoteException {
      stopVpnService();
    }

    @Override
    public int getState() throws RemoteException {
      // Returns the last state stored by onStateChanged, read without taking any lock.
      return mState;
    }

    @Override
    public int getProgress() throws RemoteException {
      return mProgress;
    }

    @Override
    public void setAppVersion(String ver) throws RemoteException {
        // A null string or one of up to three characters, such as "1.2", gives 0.
        if (ver == null || ver.length() <= 3) {
          mAppVer = 0;
        } else {
          // split takes a regular expression, so the dot has to be escaped.
          String[] verStrings = ver.split("\\.");
          // Exactly four fields are needed, so "1.2.3" gives 0, and a field that is not a number
          // gives 0 through the catch below.
          if(verStrings.length != 4) {
              mAppVer = 0;
          } else {
              try {
                  mAppVer =
                      ((Integer.valueOf(verStrings[0]) & 0xF) << 28)
                      | ((Integer.valueOf(verStrings[1]) & 0xFF) << 20)
                      | ((Integer.valueOf(verStrings[2]) & 0xF) << 16)
                      | ((Integer.valueOf(verStrings[3]) & 0xFFFF));
              } catch (NumberFormatException e) {
                  mAppVer = 0;
              }
          }
        }
    }

    
    @Override
    public void addUid(int ui) throws RemoteException {
        // Uid changes are ignored until onCreate has set the manager.
        if(mNativeManager != null){
            mNativeManager.navAddUid(ui);
        }
      
    }

    
    @Override
    public void removeUid(int ui) throws RemoteException {
        if(mNativeManager != null){
            mNativeManager.navRemoveUid(ui);
        }
      
    }

    
    @Override
    public void blockDNS(boolean isBlock) throws RemoteException {
        if(mNativeManager != null){
            mNativeManager.isBlockDNS(isBlock);
        }
      
    }
      
  };

  /** registered client callbacks. */
  private RemoteCallbackList<IDorvodexVpnServiceCallback> mCallbacks = null;

  private Lock mLock = new ReentrantLock();

  private Thread mNativeThread = null;
  
  /**
   * implement of VpnService.onCreate().
   *
   */
  @Override
  public void onCreate() {
    super.onCreate();
    Log.debug("onCreate");
    Log.debug("LINK VPN -----------onCreate");
    // The Handler binds to the looper of the thread running onCreate, so delayed broadcasts run on
    // that thread.
    mHandler = new Handler();
    mCallbacks = new RemoteCallbackList<IDorvodexVpnServiceCallback>();
    // Registers this service as the VPN, socket, state and traffic listener of the shared manager,
    // so native events arrive in the listener methods below.
    mNativeManager = NativeManager.getInstance(getApplicationContext());
    mNativeManager.setVpnService(this);
    mNativeManager.setSocketListener(this);
    mNativeManager.setStateListener(this);
    mNativeManager.setTrafficListener(this);
  }

  /**
   * implement of VpnService.onBind().
   *
   */
  @Override
  public IBinder onBind(Intent intent) {

    Log.debug("onBind", intent.getAction());
    Log.debug("package: " + intent.getPackage());
    Log.debug("action: " + intent.getAction());
    Log.debug("LINK VPN -----------onBind"+intent.getAction());
    IBinder ibinder = mBinder;
    // A bind with VpnService.SERVICE_INTERFACE must get VpnService's own binder; every other
    // action gets the AIDL binder above.
    if (VpnService.SERVICE_INTERFACE.equalsIgnoreCase(intent.getAction())) {
      Log.debug("LING VPN---------onBind - VpnService");
      ibinder = super.onBind(intent);
    }

    return ibinder;
  }

  /**
   * implement of VpnService.onRebind().
   *
   */
  @Override
  public void onRebind(Intent intent) {
    Log.debug("onRebind");
    super.onRebind(intent);
  }

  /**
   * implement of VpnService.onUnbind().
   *
   */
  @Override
  public boolean onUnbind(Intent intent) {
    Log.debug("onUnbind", intent.getAction());
    Log.debug("LINK VPN ----------onUnbind"+intent.getAction());
    return super.onUnbind(intent);
  }

  /**
   * implement of VpnService.onRevoke().
   *
   */
  @Override
  public void onRevoke() {
    Log.debug("LINK VPN ------------onRevoke");
    // Stop reason 1 marks a stop caused by revocation; startVpnService and a state-2 report set it
    // back to 0.
    mNativeManager.setStopReason(1);
    stopVpnService();
  }

  /**
   * implement of VpnService.onDestroy().
   *
   */
  @Override
  public void onDestroy() {
    Log.debug("onDestroy");
    Log.debug("LINK VPN ------------onDestroy");
    // Only when a native thread is still recorded: interrupt it and stop the manager before the
    // callback list is killed.
    if (mNativeThread != null) {
        Log.debug("onDestroy: interrupt");
        mNativeThread.interrupt();
        Log.debug("onDestroy: stopManager");
        mNativeManager.stopManager();
        mNativeThread = null;
    }
    // kill unregisters every callback, so broadcasts after this reach no one.
    mCallbacks.kill();
    stopSelf();
    super.onDestroy();
    Log.debug("onDestroy: END");
    Log.debug("LINK VPN ------------onDestroy END");
  }

  /**
   * implement of SocketListener.onProtect.
   *
   */
  @Override
  public void onProtectSock(int sock) {
    // protect keeps this socket's traffic out of the VPN tunnel, so the native side's own
    // connections do not loop back through it.
    protect(sock);
  }

  /**
   * implement of StateListener.
   *
   * @param state state
   * @param reason reason
   */
  @Override
  public synchronized void onStateChanged(int state, int reason) {
   
    // State 2 clears any earlier stop reason.
    if (state == 2) {
      mNativeManager.setStopReason(0);
    }
    
    // Clearing the thread on state 4 is what lets startVpnService start a new one.
    if (state == 4) {
        mNativeThread = null;
    }
    
    // Only real changes are broadcast; a repeat of the current state is dropped along with its
    // reason.
    if (mState != state) {
      mState = state;
      if (mState == 4) {
        // notify this state with a delay
        final int fState = state;
        final int fReason = reason;
        // State 4 reaches callbacks one second later on mHandler's thread, while mState is already
        // 4, so getState reports it first.
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            mLock.lock();
            // beginBroadcast returns the callback count, and counting down to 0 visits each
            // callback once. A RemoteException from one callback is logged and the others still
            // run.
            int i = mCallbacks.beginBroadcast();
            while (i > 0) {
              i--;
              try {
                // execute callback method
                mCallbacks.getBroadcastItem(i).stateChanged(fState, fReason);
              } catch (RemoteException e) {
                e.printStackTrace();
              }
            }
            mCallbacks.finishBroadcast();
            mLock.unlock();
          }
        }, 1000);
      } else {
        // onProgressChanged is not synchronized, so mLock is what keeps its broadcasts from
        // overlapping with these.
        mLock.lock();
        int i = mCallbacks.beginBroadcast();
        while (i > 0) {
          i--;
          try {
            // execute callback method
            mCallbacks.getBroadcastItem(i).stateChanged(state, reason);
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
        mCallbacks.finishBroadcast();
        mLock.unlock();
      }

    }
  }

  /**
   * implement of StateListener.
   *
   * @param progress progress
   */
  @Override
  public void onProgressChanged(int progress) {
    
    
    // Parsed as (changed and larger) or zero, so progress only moves forward: at 3 a report of 2
    // is dropped, while 0 always resets and is broadcast, even when it is already 0.
    if (mProgress != progress && progress > mProgress || progress == 0) {
      mProgress = progress;
      mLock.lock();
      int i = mCallbacks.beginBroadcast();
      while (i > 0) {
        i--;
        try {
          // execute callback method
            mCallbacks.getBroadcastItem(i).progressChanged(progress);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      mCallbacks.finishBroadcast();
      mLock.unlock();
    }
  }

  /**
   * implement of StateListener.
   *
   * @param msg msg
   */
  @Override
  public synchronized void onLogReceived(String msg) {
    
    mLock.lock();
    int i = mCallbacks.beginBroadcast();
    while (i > 0) {
      i--;
      try {
        // execute callback method
        mCallbacks.getBroadcastItem(i).logMessageReceived(msg);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    mCallbacks.finishBroadcast();
    mLock.unlock();
    
  }

  /**
   * implement of TrafficListener.
   *
   * @param uid uid
   * @param traffic traffic
   */
  @Override
  public synchronized void onTrafficWifi(int uid, long traffic) {
    
    mLock.lock();
    int i = mCallbacks.beginBroadcast();
    while (i > 0) {
      i--;
      try {
        // execute callback method
        mCallbacks.getBroadcastItem(i).trafficUpdated(0, uid, traffic);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    mCallbacks.finishBroadcast();
    mLock.unlock();
    
  }

  /**
   * implement of TrafficListener.
   *
   * @param uid uid
   * @param traffic traffic
   */
  @Override
  public synchronized void onTrafficCellular(int uid, long traffic) {
    
    mLock.lock();
    int i = mCallbacks.beginBroadcast();
    while (i > 0) {
      i--;
      try {
        // execute callback method
        mCallbacks.getBroadcastItem(i).trafficUpdated(1, uid, traffic);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    mCallbacks.finishBroadcast();
    mLock.unlock();
    
  }

  /**
   * execute start vpn service.
   *
   * @param gearId gear id
   * @param regId registration id
   * @param redIpList red ip list
   * @param portList port list
   * @param sockPath sock path
   */
  private synchronized void startVpnService(String gearId, String regId,
      long[] redIpList, int[] portList, String sockPath) {

    Log.debug("startVpnService");
    
    // A null or empty list keeps the previous Config.RED_IP_LIST.
    if ( redIpList != null && redIpList.length > 0) {

       Config.RED_IP_LIST = redIpList;
       
    }  
    
    // portList must not be null; both AIDL entry points pass an array.
    if (portList.length == 0) {
        portList = new int[]{80, 3724, 53, 8000, 4000};
    }
    // Counts as Wi-Fi whenever the utility reports no mobile network.
    boolean isWifi = Util.isMobileNetworkAvailable(getApplicationContext()) == false;
    int portMap = 0;
    // Each port adds one bit, the first port ending up highest, and port 53 gets 0 unless on
    // Wi-Fi. With the default list on mobile the bits are 1,1,0,1,1, which gives 27; on Wi-Fi all
    // five bits are set, which gives 31.
    for (int port : portList) {
        if (port == 53 && isWifi == false) {
            //For wifi requires to be open 53.
            portMap = portMap << 1;
            continue;
        }
        portMap = ((portMap << 1) + 1);
    }

    // The settings are pushed on every call, even when no new thread starts below.
    mNativeManager.setPortList(portList);
    mNativeManager.setPortMap(portMap);
    if (sockPath != null && sockPath.length() != 0) {
      mNativeManager.setSockPath(sockPath);
    }
    mNativeManager.setAccount(gearId, regId);
    // Builder is an inner class of VpnService, so it is created from this instance.
    mNativeManager.setVpnBuilder(new VpnService.Builder());
    mNativeManager.setAppVersion(mAppVer);

    // When a thread is recorded or the state is not 0 or 4, a start only updates the settings.
    if ((mState == 4 || mState == 0) && mNativeThread == null) {
      mNativeThread = new Thread(mNativeManager);
      mNativeManager.setStopReason(0);
      // State 1 is broadcast before the thread starts, so clients see it ahead of any state the
      // thread reports.
      onStateChanged(1, 0);
      mNativeThread.start();
    }
  }

  /** execute stop vpn service. */
  private void stopVpnService() {
    
    // Only state 2 is turned into 3 here; other states are left for the native side to report.
    if (mState == 2) {
      onStateChanged(3, 0);
    }
    // mNativeThread stays set after this call and is cleared only by a state-4 report or
    // onDestroy, so a new start waits for that.
    Native.doStopFireWallServer();
    if (mNativeThread != null){
        mNativeThread.interrupt();
    }
    if(mNativeManager != null){
        mNativeManager.stopManager();
    }
  }
}
