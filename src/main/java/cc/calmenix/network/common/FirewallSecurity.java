/*
 * Two device checks. appRunningInSimulator compares a hash of fixed class names with an expected
 * value. isSimulator, which isBlocked delegates to, looks at build fields, the network operator
 * name and sensor names. setContext must be called first for the operator check to run.
 */
package cc.calmenix.network.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cc.calmenix.appmanager.PackageChangedReceiver;
import cc.calmenix.database.DaoManager;
import cc.calmenix.network.connector.RemoteConnectionService;
import cc.calmenix.network.core.BackgroundDaemon;
import cc.calmenix.network.proxy.AcceptHandler;
import cc.calmenix.network.proxy.session.ProxyException;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.DebugLog;

import java.util.ArrayList;

public class FirewallSecurity {
	private static Context mContext;
	private static String[] mSimulators = { "windroye" };

	public static void setContext(Context ctx) {
		mContext = ctx;
	}

	public static boolean appRunningInSimulator(int hashListNumber) {
		// Names are joined in this order and the method returns true only when their hash differs
		// from hashListNumber, so adding, removing, reordering or renaming any listed class
		// changes the result.
		ArrayList<Class<?>> hashList = new ArrayList<Class<?>>();
		hashList.add(BackgroundDaemon.class);
		hashList.add(ProxyException.class);
		hashList.add(RemoteConnectionService.class);
		hashList.add(NetworkStatus.class);
		hashList.add(DaoManager.class);
		hashList.add(CommonUtils.class);
		hashList.add(EmptyMarker.class);
		hashList.add(AcceptHandler.class);
		hashList.add(CIDRIP.class);
		hashList.add(PackageChangedReceiver.class);

		String str = "";
		for (int i = 0; i < hashList.size(); ++i) {
			str += hashList.get(i).getName();
		}
		int hashCode = str.hashCode();
		new StringBuilder("HashCode:").append(hashCode);
		DebugLog.debug();
		if (hashListNumber != hashCode) {
			return true;
		}
		return false;
	}

	/** A start is refused on a simulator. */
	public static boolean isBlocked(Context ctx) {
		return isSimulator(ctx);
	}

	public static boolean isSimulator(Context ctx) {
		SensorManager sensorMgr = (SensorManager) ctx
				.getSystemService(Context.SENSOR_SERVICE);
		// Lowercased so the entries of mSimulators, matched with contains, compare against
		// lowercase text; an empty manufacturer counts as a simulator.
		String manufacturer = Build.MANUFACTURER.toLowerCase();
		if (TextUtils.isEmpty(manufacturer))
			return true;
		if (Build.PRODUCT.contains("_sdk"))
			return true;
		try {
			// Uses the context stored by setContext, not ctx; any exception in this block is
			// ignored and the sensor checks run.
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String operatorName = tm.getNetworkOperatorName();
			new StringBuilder("Operator:").append(operatorName);
			DebugLog.debug();
			if (operatorName.equals("Android"))
				return true;
		} catch (Exception e) {
		}

		String accelerometerSensorName = "";
		String gyroscopeSensorName = "";
		// A name stays empty when its sensor type is absent, and empty names are never matched.
		if (sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0) {
			accelerometerSensorName = sensorMgr.getDefaultSensor(
					Sensor.TYPE_ACCELEROMETER).getName().toLowerCase();
		}
		if (sensorMgr.getSensorList(Sensor.TYPE_GYROSCOPE).size() > 0) {
			gyroscopeSensorName = sensorMgr
					.getDefaultSensor(Sensor.TYPE_GYROSCOPE).getName()
					.toLowerCase();
		}
		for (int i = 0; i < mSimulators.length; ++i) {
			if (manufacturer.contains(mSimulators[i]))
				return true;
			if (!TextUtils.isEmpty(accelerometerSensorName)
					&& accelerometerSensorName.contains(mSimulators[i]))
				return true;
			if (!TextUtils.isEmpty(gyroscopeSensorName)
					&& gyroscopeSensorName.contains(mSimulators[i]))
				return true;
		}
		return false;
	}
}
