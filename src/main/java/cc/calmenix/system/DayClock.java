/*
 * Computes day boundaries in epoch seconds: today's UTC midnight, and that point minus 30 days,
 * floored at zero.
 */
package cc.calmenix.system;

import cc.calmenix.util.DebugLog;

public class DayClock {
	public static long getTodayStartMillis(){
		// time(NULL)/SEC_PER_DAY*SEC_PER_DAY;
		long ret = (long) (System.currentTimeMillis()/1000)/(86400)*86400;
		new StringBuilder("first second of today ").append(ret);
		DebugLog.logInfo();
		return ret;
	}
	
	public static long getMonthWindowStart(int index){
		long immediate = getTodayStartMillis() - 2592000;
		if(immediate >= 0){
			return immediate;
		}else{
			return 0;
		}
	}
}
