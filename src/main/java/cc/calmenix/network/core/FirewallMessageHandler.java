/*
 * Dispatches Handler messages by their what code to a ServiceManager that wraps the attached
 * service. handleMessage reads serviceRef directly, so attachService must be called before any
 * message arrives. The service is held only through a weak reference, and once it has been
 * collected, incoming messages are logged and dropped instead of dispatched. describeMessage turns
 * each code into a readable label for those log calls.
 */
package cc.calmenix.network.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import cc.calmenix.util.DebugLog;

/**
 * 用来进行 RemoteFirewallService 与 ServiceManager 交流的 Handler
 */
public final class FirewallMessageHandler extends Handler {
	
	/**
	 * 持有的 ServiceManager
	 */
	private ServiceManager serviceManager;
	
	/**
	 * 弱引用形式引用的Service
	 */
	private WeakReference<cc.calmenix.network.connector.RemoteConnectionService> serviceRef;
	
	/**
	 * 通过一个弱引用的 Service 类进行跟 ServiceManager 沟通
	 */
	public final void attachService(cc.calmenix.network.connector.RemoteConnectionService service) {
		// The weak reference lets the service be collected while this handler still exists, and
		// each attach builds a fresh ServiceManager around the new service.
		serviceRef = new WeakReference<cc.calmenix.network.connector.RemoteConnectionService>(service);
		serviceManager = new ServiceManager(service);
	}

	@Override
	public final void handleMessage(Message message) {
		// 如果Service已经回收了, 那么直接忽略
		if (serviceRef.get() == null) {
			// Messages that arrive after the service is gone are dropped, not queued for later.
			new StringBuilder().append(describeMessage(message)).append(" not handled, cause service stopped.");
			DebugLog.warn();
		} else {
			// 否则进行Log, 并且进行相应的处理
			describeMessage(message);
			DebugLog.info();
			switch (message.what) {
			// VPN启动
			case 1:
				// Codes 1 and 5 read the optional "str1" string from the bundle and pass null when
				// the key or the bundle is missing.
				Bundle data = message.getData();
				if (data != null) {
					serviceManager.startFirewall(data.getString("str1", null));
				} else {
					serviceManager.startFirewall((String) null);
				}
				break;
			// VPN停止
			case 2:
				serviceManager.stopFirewall();
				break;
			// 程序被KICK
			case 7:
				serviceManager.onUserKicked();
				break;
			// 停止 VPN_SERVICE
			case 4:
				serviceManager.stopVpnService();
				break;
			// 保护SOCKET
			case 3:
				// arg1 carries the value handed to protectSocket; describeMessage appends it to
				// the log label too.
				serviceManager.protectSocket(message.arg1);
				break;
			// 加速器启动
			case 5:
				data = message.getData();
				if (data != null) {
					serviceManager.startAccelerator(data.getString("str1", null));
				} else {
					serviceManager.startAccelerator(null);
				}
				break;
			// 加速器运行
			case 6:
				data = message.getData();
				// Code 6 passes the bundle through as is, without checking it for null.
				serviceManager.updateAcceleratorRuntime(data);
				break;
			// Unknown codes are not dispatched; describeMessage still labels them with their
			// number.
			default:
				break;
			}
			
		}
	}
	
	/**
	 * 对 Message 的 what 进行输出
	 */
	private static String describeMessage(Message message) {
		String ret = null;
		switch (message.what) {
		case 1:
			ret = "[Firewall Message]:REQUEST_START_FIREWALL";
			break;
		case 2:
			ret = "[Firewall Message]:REQUEST_STOP_FIREWALL";
			break;
		case 4:
			ret = "[Firewall Message]:REQUEST_STOP_VPN_SERVICE";
			break;
		case 3:
			ret = "[Firewall Message]:REQUEST_PROTECTED_SOCKET:" + message.arg1;
			break;
		case 6:
			ret = "[Firewall Message]:REQUEST_ACCELERATOR_RUNTIME";
			break;
		case 5:
			ret = "[Firewall Message]:REQUEST_START_ACCELERATOR";
			break;
		case 7:
			ret = "[Firewall Message]:REQUEST_USER_KICKED";
			break;
		default:
			ret = "[Firewall Message]:Unknown Message " + message.what;
			break;
		}
		return ret;
	}
}
