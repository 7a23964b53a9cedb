/*
 * Runs the control link between the app and a native tunnel component for a VPN service. run() is
 * meant to run on its own thread: it listens on a local socket named by mSockPath, accepts only a
 * peer with this app's uid, and parses each text line as a command. Meanwhile a handler thread
 * initialises the native side and the booster. Config commands (tunnel IP, DNS, routes, external
 * IP, location) accumulate until configBuilder() can call establish() on the VpnService.Builder
 * and hand the tun fd to native code. Error commands set a single stop reason, which listeners
 * receive when the loop ends.
 */
package net.dorvodex.android.sdk;

import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.VpnService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Keeps one shared instance per process and implements its own config and error listeners, so by
 * default native commands come back into the onXxx methods below.
 */
class NativeManager implements Runnable, INativeContract.INmConfigListener, INativeContract.INmErrorListener
{
	public static final String TAG ="NAV";

	private int mAppVer = 0;
	private int[] mPortList;
	private int mPortMap = 0;
	private String mGearId;
	private String mRegId;

	/**
	 * nm status
	 */
	private static final int STAT_START	= 1;
	/**
	 * Values passed as the first argument of onStateChanged: STAT_RUN once the tunnel is up,
	 * STAT_ERROR and then STAT_STOP when the link ends.
	 */
	private static final int STAT_RUN	= 2;
	private static final int STAT_ERROR	= 3;
	private static final int STAT_STOP	= 4;

	/**
	 * Network Type
	 */
	private static final int sNetworkTypeNoAccess	= 0;
	/**
	 * Sent to the native side in "Network <type>" lines; Wi-Fi is checked before mobile, so Wi-Fi
	 * wins when both are available.
	 */
	private static final int sNetworkTypeWifi		= 1;
	private static final int sNetworkTypeMobile		= 2;

	/**
	 * Tunnel establish Error
	 */
	private static final int ERR_DIRS_NETCHECK	= 2;
	/**
	 * Both values also act as stop reasons; ERR_DIRS_NETCHECK is the fallback when the link drops
	 * or cannot be set up.
	 */
	private static final int ERR_DIRS			= 3;

	/**
	 * Commands received from FW
	 */
	private static final String sAccCmdNativeSockThreadStop			= "Stop";
	/**
	 * Each constant is matched against the first token of an incoming line; lines starting with
	 * "Msg" are split on "<>", all others on single spaces.
	 */
	private static final String sAccCmdRoute		= "Route";
	private static final String sAccCmdDns			= "Dns";
	private static final String sAccCmdIp			= "Ip";
	private static final String sAccCmdEip			= "Eip";
	private static final String sAccCmdCarrier		= "Carrier";
	private static final String sAccCmdProgress		= "Pros";
	private static final String sAccCmdConnStatus	= "ConS";
	private static final String sAccCmdAuthErr		= "Auth";
	private static final String sAccCmdDir			= "Dir";
	private static final String sAccCmdVerErr		= "Version";
	private static final String sAccCmdIdle			= "Idle";
	private static final String sAccCmdBand			= "Band";
	private static final String sAccCmdVExpired		= "Vexpired";
	private static final String sAccCmdERT			= "ERT";
	private static final String sAccCmdSCT			= "SCT";
	private static final String sAccCmdFlow0		= "FlowO";
	private static final String sAccCmdKeep0		= "KeepO";
	private static final String sAccCmdPushIp		= "PushIP";
	private static final String sAccCmdCover		= "Cover";
	private static final String sAccCmdWifi			= "FWifi";
	private static final String sAccCmdCellular		= "F3G";
	private static final String sAccCmdProtectSock	= "Sock";
	private static final String sAccCmdMsg			= "Msg";


	/**
	 * Posted from run() to the handler thread; the start message triggers native initialisation
	 * and the booster connection.
	 */
	private static final int sNavMsgStartSuc		= 1;
	private static final int sNavMsgStartErr		= 2;

	/**
	 * Created lazily by getInstance; later calls return this object and ignore their context
	 * argument.
	 */
	private static NativeManager sNativeManager = null;
	private Context mContext;
	private INativeContract.INmSocketListener mSocketListener;
	private INativeContract.INmTrafficListener mTrafficListener;
	private INativeContract.INmConfigListener mConfigListener;
	private INativeContract.INmStateListener mStateListener;
	private INativeContract.INmErrorListener mErrorListener;
	private Handler mHandler;
	private BoosterProxy mBooster;

	private VpnService.Builder mVpnBuilder;
	private DorvodexVpnService mVpnService;
	private String mEIpStr;
	private String mCarrier;
	private String mCity;
	private String mTunIpStr;
	private String mTunMaskStr;
	private ArrayList<String> mRouteStrList;
	private ArrayList<String> mDnsStrList;
	private TcpProxyServer mTcpServer;
	/**
	 * The first nonzero reason recorded for the session; see setStopReason for when it can be
	 * replaced.
	 */
	private int mStopReason = 0;

	/**
	 * Kept open across sessions and reused by run(); stopManager and a failed init close it and
	 * set it to null so the next run() creates a new one.
	 */
	private LocalServerSocket mLocalServerSock = null;
	private OutputStream mClientOutput;
	/**
	 * Written by run() and the handler thread; run() checks it only between lines, so clearing it
	 * takes effect after the next line or end of stream.
	 */
	private boolean mIsRunning = false;
	private boolean mIsStopByExp = false;
	/**
	 * Set once the tunnel is established; it stops configBuilder from running again, and it stops
	 * a "Stop" command from recording a network error.
	 */
	private boolean mIsConnected = false;
	private boolean mIsBlockDNS = false;

	/**
	 * The same name is used for the Java server socket and for Native.prepareSettingSocket, so
	 * both sides meet on one socket.
	 */
	private String mSockPath = "fwlocal0";

	/**
	 * The handler thread is started here and lives as long as the singleton; all NativeHandler
	 * work runs on it.
	 */
	private NativeManager(Context context)
	{
		mContext = context;
		HandlerThread ht = new HandlerThread("NativeManagerHandler");
		ht.start();
		mHandler = new NativeHandler(ht.getLooper());

		// preparing for Booster
		mBooster = new BoosterProxy(mContext);

		mRouteStrList = new ArrayList<String>();
		mDnsStrList = new ArrayList<String>();

		setConfigLisenter(this);
		setErrorListener(this);
	}

	/**
	 * Returns the single instance, creating it with the first context passed in.
	 */
	public static NativeManager getInstance(Context context)
	{
		if (sNativeManager == null)
		{
			sNativeManager = new NativeManager(context);
		}
		return sNativeManager;
	}

	/**
	 * Resets all per-session state so the singleton can be run again, then blocks in accept()
	 * while the handler thread initialises the native side. After that it reads lines until end of
	 * stream or an IOException, and finally tears everything down and reports STAT_STOP with
	 * mStopReason.
	 */
	@Override
	public void run()
	{
		Log.debug("Native Manager Run...");

		Log.debug("LINK Native Manager Run...");
		mRouteStrList.clear();
		mDnsStrList.clear();
		mEIpStr		= null;
		mCity		= null;
		mCarrier	= null;
		mTunIpStr	= null;
		mTunMaskStr	= null;
		mStopReason = 0;
		mIsConnected = false;
		LocalSocket clientSock = null;
		InputStream clientInput = null;
		// create local socket and waiting for message from native thread
		try
		{
			// The server socket stays bound between sessions unless stopManager or a failed init
			// closed it.
			if (mLocalServerSock == null)
			{
				mLocalServerSock = new LocalServerSocket(mSockPath);
			}
			mIsRunning = true;
			// Posted before accept() so that native initialisation, which connects back to this
			// socket, can run while this thread waits.
			mHandler.sendEmptyMessage(sNavMsgStartSuc);
			Log.debug("LINK run: LocalServerSock listening");
			clientSock = mLocalServerSock.accept();
			// only the native side running under this app's uid may drive the tunnel
			while (clientSock.getPeerCredentials().getUid() != Process.myUid())
			{
				Log.debug("LINK run: LocalServerSock peer uid mismatch");
				clientSock.close();
				clientSock = mLocalServerSock.accept();
			}
			Log.debug("LINK run: LocalServerSock accepted");
			clientInput = clientSock.getInputStream();
			mClientOutput = clientSock.getOutputStream();
		}
		catch (IOException e)
		{
			// mStopReason was reset to 0 above, so the network-check reason is recorded here and
			// then reported with STAT_STOP.
			Log.debug("LINK IOE",e.getMessage());
			setStopReason(ERR_DIRS_NETCHECK);
			if (mStateListener != null)
				mStateListener.onStateChanged(STAT_ERROR, 0);
			setStopReason(ERR_DIRS_NETCHECK);
			e.printStackTrace();
			mIsRunning = false;
			mIsStopByExp = true;
			Native.nativeFree();
			Log.debug("LINK run: STOP1");
			if (mStateListener != null)
				mStateListener.onStateChanged(STAT_STOP, mStopReason);
			return;
		}

		// A 512-character buffer; each command is one newline-terminated line.
		String requestString = null;
		BufferedReader in = new BufferedReader(new InputStreamReader(clientInput),
											   512);

		/**
		 The loop will keep until end of stream or IOException
		 */
		while (mIsRunning)
		{
			try
			{
				// readLine blocks until the peer sends a full line; null means the peer closed the
				// socket.
				requestString = in.readLine();
				clientInput = clientSock.getInputStream();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				mIsRunning = false;
				mIsStopByExp = true;
				Log.debug("LINK IOException"+e+" Exit");
				break;
			}
			if (requestString == null)
			{
				mIsRunning = false;
				Log.debug("LINK requestString NULL Exit");
				break;
			}

			if (mStateListener != null)
			{
				mStateListener.onLogReceived(requestString);
			}

			Log.debug("<-- " + requestString);
			String[] requestParts;
			// "Msg" lines use "<>" as separator so their text may contain spaces; processAccCmd
			// still dispatches on the first part.
			if (requestString.startsWith(sAccCmdMsg))
			{
				requestParts = requestString.split("<>");
				if (!processAccCmd(requestParts))
				{
					Log.debug("TODO <>");
				}
			}
			else
			{
			 	requestParts = requestString.split(" ");
			 	if (!processAccCmd(requestParts))
			 	{
			 		Log.debug("TODO ");
			 	}
			}
		}

		// Shutdown order: report the error state, close input, output and socket, stop the proxy,
		// free the native side, then report the stop reason.
		Log.debug("------ STOPPING ------");

		// STAT_ERROR is reported on every exit, normal or not, before STAT_STOP is reported with
		// the reason.
		if (mStateListener != null)
		{
			mStateListener.onStateChanged(STAT_ERROR, 0);
		}
		try
		{
			clientInput.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			if (mClientOutput != null)
			{
				mClientOutput.close();
				mClientOutput = null;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			clientSock.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		mIsRunning = false;
		// mIsStopByExp is set only by an IOException, while accepting or while reading.
		if (mIsStopByExp)
		{
			mHandler.sendEmptyMessage(sNavMsgStartErr);
		}

		// The proxy and the native state are freed before listeners hear STAT_STOP, so a listener
		// may start a new session from that callback.
		if (mTcpServer != null)
		{
			mTcpServer.stopProxy();
			mTcpServer = null;
		}
		Native.nativeFree();
		Log.debug("------ STOPPED ------" + mStopReason);
		Log.debug("LINK run: STOP");
		if (mStateListener != null)
		{
			mStateListener.onStateChanged(STAT_STOP, mStopReason);
		}
		Log.debug("LINK run: STOP END");
	}

	/**
	 * A null or empty path falls back to the default name; call it before run() and before init,
	 * since both read the value.
	 */
	void setSockPath(String sockPath) {

		if (sockPath != null && sockPath.length() > 0) {
			mSockPath = sockPath;
		} else {
			mSockPath = "fwlocal0";
		}
	}

	/**
	 * Stored for mBooster.connect on the handler thread; if unset, null ids are passed.
	 */
	public void setAccount(String gearId, String regId)
	{
		mGearId = gearId;
		mRegId = regId;
	}

	public void setAppVersion(int ver)
	{
		mAppVer = ver;
	}

	/**
	 * The port map and port list are used only when a port list has been set; otherwise the
	 * booster starts with its defaults.
	 */
	public void setPortMap(int portMap)
	{
		mPortMap = portMap;
	}

	public void setPortList(int[] portList)
	{
		mPortList = portList;
	}

	public void setVpnBuilder(VpnService.Builder vpnBuilder)
	{
		mVpnBuilder = vpnBuilder;
	}

	public void setVpnService(DorvodexVpnService Service)
	{
		mVpnService = Service;
	}

	public void setConfigLisenter(INativeContract.INmConfigListener configListener)
	{
		mConfigListener = configListener;
	}

	public void setTrafficListener(INativeContract.INmTrafficListener trafficListener)
	{
		mTrafficListener = trafficListener;
	}

	public void setSocketListener(INativeContract.INmSocketListener socketListener)
	{
		mSocketListener = socketListener;
	}

	public void setStateListener(INativeContract.INmStateListener stateListener)
	{
		mStateListener = stateListener;
	}

	public void setErrorListener(INativeContract.INmErrorListener errorListener)
	{
		mErrorListener = errorListener;
	}

	/**
	 * Keeps the first nonzero reason, with two exceptions: 0 clears it, and 203 (set by
	 * onNotCover) can be overwritten. Example: onIdleTimeout sets 200, then onKeepTimeout leaves
	 * it at 200; after 203, a Dir error replaces it with 204.
	 */
	public void setStopReason(int error)
	{
		if (mStopReason == 0 || error == 0 || mStopReason == 203)
		{
			mStopReason = error;
		}
	}

	/**
	 * Asks the native side to close its setting socket and disconnect, stops the proxy, and closes
	 * the server socket so that the next run() binds a new one.
	 */
	public void stopManager()
	{

		Native.closeSettingSocket();

		Native.doDisConnect();

		if (mTcpServer != null)
		{
			mTcpServer.stopProxy();
			mTcpServer = null;
		}
		if (mLocalServerSock != null)
		{
			try {
				mLocalServerSock.close();
				mLocalServerSock = null;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

		}

	}

	/**
	 * Routes and DNS servers only accumulate; configBuilder ignores them until the tunnel IP,
	 * mask, external IP and location are all present.
	 */
	@Override
	public void onAddRoute(String route)
	{
		mRouteStrList.add(route);
		configBuilder();
	}

	@Override
	public void onAddDns(String dns)
	{
		mDnsStrList.add(dns);
		configBuilder();
	}

	@Override
	public void onExternalIp(String eIp)
	{
		mEIpStr = eIp;
		configBuilder();
	}

	@Override
	public void onLocation(String city, String carrier)
	{
		mCity = city;
		mCarrier = carrier;
		configBuilder();
	}

	@Override
	public void onTunIp(String tIp, String maskIp)
	{
		mTunIpStr = tIp;
		mTunMaskStr = maskIp;
		configBuilder();
	}

	/**
	 * Maps native auth codes to stop reasons: 3 and 5 give 102, 2 gives 101, 4 gives 103, 6 gives
	 * 104, 8 gives 105, 10 gives 106, and any other code gives 100. An "Auth 4" line from the
	 * native side goes to onTrafficExhaust instead (202).
	 */
	@Override
	public void onAuthErr(int errCode)
	{
		switch (errCode)
		{
			case 3:
			case 5:
				setStopReason(102);
				break;
			case 2:
				setStopReason(101);
				break;
			case 4:
				setStopReason(103);
				break;
			case 6:
				setStopReason(104);
				break;
			case 8:
				setStopReason(105);
				break;
			case 10:
				setStopReason(106);
				break;
			default:
				setStopReason(100);
				break;
		}
	}

	@Override
	public void onIdleTimeout()
	{
		setStopReason(200);
	}

	@Override
	public void onKeepTimeout()
	{
		setStopReason(201);
	}

	@Override
	public void onTrafficExhaust()
	{
		setStopReason(202);
	}

	@Override
	public void onNotCover(String city)
	{
		setStopReason(203);
	}

	/**
	 * A network-check failure gives 206; every other directory error code gives 204.
	 */
	@Override
	public void onDirErr(int errCode)
	{
		if (errCode == ERR_DIRS_NETCHECK)
		{
			setStopReason(206);
		}
		else if (errCode == ERR_DIRS)
		{
			setStopReason(204);
		}
		else
		{
			setStopReason(204);
		}
	}

	@Override
	public void onVerErr(String ver)
	{
		setStopReason(205);
	}

	/**
	 * Process commands received from the native side
	 *
	 * @param commands
	 * @return true if process successfully
	 */
	private boolean processAccCmd(String[] commands)
	{
		// Returns false only for an empty array or an unknown first token; known tokens count as
		// processed even when no listener is set or the command is only accepted.
		boolean isProcessed = false;

		if (commands.length >= 1)
		{
			String cmdString = commands[0];
			switch (cmdString)
			{
				case sAccCmdMsg:
					isProcessed = true;
					break;

				case sAccCmdConnStatus:
					isProcessed = true;
					break;

				case sAccCmdVExpired:
					isProcessed = true;
					break;

				case sAccCmdIp:
                    if (mConfigListener != null)
					{
						// Arguments are read by position without length checks, so a command with
						// missing fields throws ArrayIndexOutOfBoundsException on the reading
						// thread.
						mConfigListener.onTunIp(commands[1], commands[2]);
					}
					isProcessed = true;
					break;

				case sAccCmdDns:
					if (mConfigListener != null)
					{
						mConfigListener.onAddDns(commands[1]);
					}
					isProcessed = true;
					break;

				case sAccCmdEip:
					if (mConfigListener != null)
					{
						mConfigListener.onExternalIp(commands[1]);
					}
					isProcessed = true;
					break;
				case sAccCmdRoute:
					if (mConfigListener != null)
					{
						mConfigListener.onAddRoute(commands[1]);
					}
					isProcessed = true;
					break;

				case sAccCmdCarrier:
					if (mConfigListener != null)
					{
						mConfigListener.onLocation(commands[1], commands[2]);
					}
					isProcessed = true;
					break;

				case sAccCmdProgress:
					if (mStateListener != null)
					{
						mStateListener.onProgressChanged(Integer.parseInt(commands[1]));
					}
					isProcessed = true;
					break;

				// An "Auth 4" line is reported as traffic exhaustion rather than as an auth error.
				case sAccCmdAuthErr:
					if (mErrorListener != null)
					{
						if ("4".equals(commands[1]))
						{
							mErrorListener.onTrafficExhaust();
						}
						else
						{
							mErrorListener.onAuthErr(Integer.parseInt(commands[1]));
						}
					}
					isProcessed = true;
					break;

				case sAccCmdDir:
					if (mErrorListener != null)
					{
						mErrorListener.onDirErr(Integer.parseInt(commands[1]));
					}
					isProcessed = true;
					break;

				case sAccCmdVerErr:
					if (mErrorListener != null)
					{
						mErrorListener.onVerErr(commands[1]);
					}
					isProcessed = true;
					break;

				case sAccCmdIdle:
					if (mErrorListener != null)
					{
						mErrorListener.onIdleTimeout();
					}
					isProcessed = true;
					break;

				case sAccCmdKeep0:
					if (mErrorListener != null)
					{
						mErrorListener.onKeepTimeout();
					}
					isProcessed = true;
					break;

				case sAccCmdFlow0:
					if (mErrorListener != null)
					{
						mErrorListener.onTrafficExhaust();
					}
					isProcessed = true;
					break;

				case sAccCmdCover:
					if (mErrorListener != null)
					{
						mErrorListener.onNotCover(commands[1]);
					}
					isProcessed = true;
					break;

				case sAccCmdPushIp:
					isProcessed = true;
					break;

				case sAccCmdERT:
					isProcessed = true;
					break;

				case sAccCmdSCT:
					isProcessed = true;
					break;

				case sAccCmdBand:
					isProcessed = true;
					break;

				// Fields are a uid and a byte count; parseInt and parseLong throw
				// NumberFormatException on malformed numbers.
				case sAccCmdWifi:
					if (mTrafficListener != null)
					{
						int uid		= Integer.parseInt(commands[1]);
						long size	= Long.parseLong(commands[2]);
						mTrafficListener.onTrafficWifi(uid, size);
					}
					isProcessed = true;
					break;

				case sAccCmdCellular:
					if (mTrafficListener != null)
					{
						int uid		= Integer.parseInt(commands[1]);
						long size	= Long.parseLong(commands[2]);
						mTrafficListener.onTrafficCellular(uid, size);
					}
					isProcessed = true;
					break;

				// The fd number is handed to the socket listener, which is expected to protect it
				// from the VPN route.
				case sAccCmdProtectSock:
					if (mSocketListener != null)
					{
						int socketFd = Integer.parseInt(commands[1]);
						mSocketListener.onProtectSock(socketFd);
					}
					isProcessed = true;
					break;

				// The native socket thread stopping before the tunnel came up counts as a
				// network-check failure, unless a not-covered reason (203) is already recorded.
				case sAccCmdNativeSockThreadStop:
					if (!(mIsConnected) && mStopReason != 203)
					{
						setStopReason(ERR_DIRS_NETCHECK);
					}
					isProcessed = true;
					break;

				default:
					break;
			}
		}

		return isProcessed;
	}

	/**
	 * Runs after each config callback and does nothing until external IP, city, carrier, tunnel IP
	 * and mask are all known, or once the tunnel is up. Routes and DNS servers may arrive before that.
	 */
	private void configBuilder()
	{
		// Guard: each config callback calls this, but it proceeds only once all five values are
		// set, and only until the tunnel is connected.
		if (mEIpStr == null || mCity == null || mCarrier == null
			|| mTunIpStr == null || mTunMaskStr == null || mIsConnected)
		{
			return;
		}

		// mRouteStrList
		if (mRouteStrList.size() < 2) {
			// Fewer than two routes means a default route is used instead: the two /1 halves
			// together cover the whole IPv4 space. A single received route is discarded too.
			mRouteStrList.clear();
			mRouteStrList.add("0.0.0.0:1");
			mRouteStrList.add("128.0.0.0:1");
		}
		for (String route: mRouteStrList)
		{
			String[] routeInfo = formatRouteStr(route).split(":");
			mVpnBuilder.addRoute(routeInfo[0], Integer.parseInt(routeInfo[1]));
		}

		// mDnsStrList
		if (!mIsBlockDNS)
		{
			// When DNS blocking is on, no DNS server is added to the builder and only a log line
			// records it.
			for (String dns : mDnsStrList)
			{
				mVpnBuilder.addDnsServer(dns);
			}
		}
		else
		{
			if (mStateListener != null)
			{
				mStateListener.onLogReceived("mIsBlockDNS: " + mIsBlockDNS);
			}
		}

		// mTunIpStr:mTunMaskStr
		String[] ipInfo = formatRouteStr(mTunIpStr+":"+mTunMaskStr).split(":");
		mVpnBuilder.addAddress(ipInfo[0], Integer.parseInt(ipInfo[1]));

		// establish()
		ParcelFileDescriptor tunFd = null;

		try
		{
			// establish() returns null or throws if the VPN is not prepared; both cases end in the
			// else branch below.
			tunFd = mVpnBuilder.establish();
		}
		catch (Exception e)
		{
			if ( mStateListener != null)
			{
				mStateListener.onLogReceived("tun establish error: " + e.getMessage());
			}
		}
		if (tunFd != null)
		{
			// The proxy is bound to the tunnel address; if it cannot start, the native setting
			// socket and the tun fd are closed and the connection stays down.
			mTcpServer = new TcpProxyServer(mTunIpStr);
			mTcpServer.setVpnServiceInstance(mVpnService);
			try
			{
				mTcpServer.startProxy();
			} catch (TcpProxyException e) {
				e.printStackTrace();
				Native.closeSettingSocket();
				try
				{
					tunFd.close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
				return;
			}

			int networkType = sNetworkTypeNoAccess;
			if (Util.isWifiAvailable(mContext))
					networkType = sNetworkTypeWifi;
			else
				if (Util.isMobileNetworkAvailable(mContext))
					networkType = sNetworkTypeMobile;

			// tun fd OK
			int tun_fd = tunFd.detachFd();
			// After detachFd the ParcelFileDescriptor no longer owns the fd; the native firewall
			// server is responsible for closing it.
			Native.startFireWallServer(tun_fd,networkType);

			// Sends a fixed type 1 first; the measured type follows from setNavNetworkType after
			// the self uid and uid 0 are registered.
			sendNavMsg("Network 1\n");

			int self_uid = mContext.getApplicationInfo().uid;
			navSetSelfUid(self_uid);
			navAddUid(0);
			setNavNetworkType();

			// Set only after the native side is configured, so duplicate config commands after
			// this point do nothing.
			mIsConnected = true;

			if (mStateListener != null)
			{
				mStateListener.onStateChanged(STAT_RUN, 0);
			}

		}
		else
		{
			// Failure to establish records ERR_DIRS (unless another reason came first) and shuts
			// the native side down.
			setStopReason(ERR_DIRS);
			stopManager();
		}
	}
	/**
	 * Reports the current connectivity to the native side; Wi-Fi takes priority over mobile.
	 */
	private void setNavNetworkType()
	{
		int type = sNetworkTypeNoAccess;
		if ( Util.isWifiAvailable(mContext))
			type = sNetworkTypeWifi;
		else
			if (Util.isMobileNetworkAvailable(mContext))
				type = sNetworkTypeMobile;

		 navSetNetworkType(type);
	}
	private String formatRouteStr(String routeStr)
	{
		String[] s = routeStr.split(":");
		if (s[1].length() >= 3)
		{
			// dotted mask: prefix length is 32 minus the trailing zero bits
			int prefixLen = 32;
			try
			{
				// A literal dotted address; if parsing fails the prefix stays 32.
				InetAddress mask = InetAddress.getByName(s[1]);
				long m = 0;
				byte[] b = mask.getAddress();
				// Builds the mask as a number from the four address bytes, most significant first.
				m += b[0] << 24;
				m += b[1] << 16;
				m += b[2] << 8;
				m += b[3];

				int zeroNum = 0;
				while (zeroNum < 32)
				{
					if ((1 & m) == 0)
					{
						zeroNum++;
						m = m>> 1;
					}
					else
					{
						break;
					}
				}
				prefixLen -= zeroNum;
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
			}
			routeStr = s[0] + ":" + prefixLen;
		}

		return routeStr;
	}

	/**
	 * Writes only while the link is running and a client is connected; otherwise the message is
	 * dropped without notice. Uses the platform default charset.
	 */
	private void sendNavMsg(String msg)
	{
		if (mClientOutput != null && mIsRunning)
		{
			try
			{
				mClientOutput.write(msg.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends "Self <uid>" so the native side knows the app's own uid.
	 */
	private void navSetSelfUid(int uid)
	{
		String cmd = "Self " + uid + "\n";
		sendNavMsg(cmd);
	}

	/**
	 * Sends an "Acc" command enabling the given uid
	 *
	 * @param uid
	 */
	public void navAddUid(int uid)
	{
		// For example, uid 0 gives "Acc 0 1"; navRemoveUid sends the same line ending in 0.
		String cmd = "Acc "+ uid +" 1\n";
		sendNavMsg(cmd);
	}

	public void navRemoveUid(int uid)
	{
		String cmd = "Acc "+ uid +" 0\n";
		sendNavMsg(cmd);
	}

	/**
	 * Read only when the tunnel is built, so change it before establishment for it to take effect.
	 */
	public void isBlockDNS(boolean isBlockDNS)
	{
		mIsBlockDNS = isBlockDNS;
	}

	private void navSetNetworkType(int networkType)
	{
		String cmd = "Network " + networkType + "\n";
		sendNavMsg(cmd);
	}

	private boolean protectUDPSocket(int socket)
	{
		return mVpnService.protect(socket);
	}

	/**
	 * Implemented in native code; nativeInit is the first step of initCommonComponent.
	 */
	public native boolean nativeInit();
	public native boolean nativeProtect(int fd);

	/**
	 * Runs on the HandlerThread created in the constructor, so native init and its retry sleeps
	 * never block the socket loop in run().
	 */
	private class NativeHandler extends Handler
	{
		public NativeHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			Log.debug("What: " + msg.what);

			switch (msg.what)
			{
				case sNavMsgStartSuc:
					// On success the booster starts, using the port configuration when a port list
					// was set, and then connects with the account ids from setAccount.
					if (initCommonComponent())
					{
						// start booster thread
						if (mPortList != null)
						{
							mBooster.initBooster(
									mAppVer,
									mPortList,
									mPortMap);
						}
						else
						{
							mBooster.initBooster();
						}
						mBooster.connect(mGearId, mRegId);

					}
					else
					{
						try
						{
							// On init failure the server socket is closed and nulled and running
							// is cleared, so run() ends its loop and the next run() binds a new
							// socket.
							mLocalServerSock.close();
							mLocalServerSock = null;
							mIsRunning = false;
							setStopReason(ERR_DIRS_NETCHECK);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					break;

				default:
					break;
			}
		}

		/**
		 * Init Common component
		 *
		 */
		private boolean initCommonComponent()
		{
			// Initialises in a fixed order: native init, then the setting socket on mSockPath,
			// then UDP. The first failure stops the chain, and native state is freed on each
			// failure path.
			Log.debug("initCommonComponent: start...");
			if (mStateListener != null)
			{
				mStateListener.onLogReceived("initCommonComponent: start...");
			}
			boolean isSuc = true;
			if (!nativeInit())
			{
				Log.debug("startVpnService: nativeInit error");
				if (mStateListener != null)
				{
					mStateListener.onLogReceived("startVpnService: nativeInit error");
				}
				Native.nativeFree();
				isSuc = false;
			}
			else if (!Native.prepareSettingSocket(mSockPath))
			{
				Log.debug("startVpnService: prepareSettingSocket error");
				if (mStateListener != null)
				{
					mStateListener.onLogReceived("startVpnService: prepareSettingSocket error");
				}
				Native.nativeFree();
				isSuc = false;
			}
			else if (!Native.nativeUdpInit())
			{
				Log.debug("startVpnService: Udp init error");
				if (mStateListener != null)
				{
					mStateListener.onLogReceived("startVpnService: Udp init error");
				}
				isSuc = false;

				// UDP init gets up to three retries one second apart, four attempts in all,
				// blocking the handler thread for up to about three seconds.
				int retryTimes = 3;
				for (int i = 0; i < retryTimes; ++i)
				{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (Native.nativeUdpInit())
					{
						isSuc = true;
						break;
					}
					else
					{
						if (mStateListener != null)
						{
							mStateListener.onLogReceived("startVpnService: Udp init error");
						}
					}
				}
				// Native state is freed only after every UDP retry failed.
				if (!isSuc)
				{
					Native.nativeFree();
				}
			}
			if (isSuc)
			{
				Log.debug("initCommonComponent: start...OK");
				if (mStateListener != null)
				{
					mStateListener.onLogReceived("initCommonComponent: start...OK");
				}
			}
			return isSuc;
		}
	}

}
