/*
 * Wraps reads and writes of settings, counters and timestamps, each key paired with a setter and a
 * getter that fixes its default. Every getter falls back to a hard-coded value both when the key
 * is absent and when the preferences file can't be obtained, and for some keys those two values
 * differ. The bonus methods keep one formatted date-time under "bonus" and derive a 24-hour
 * countdown from it. The language and service-filter values come from a string resource rather
 * than from the file.
 */
package cc.calmenix.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import cc.calmenix.android_firewall.R;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All keys live in the private "CalmenixPref" file. Every accessor is synchronized on the class, and
 * setters use commit(), so each write reaches disk before returning.
 */
public class AppPrefs {
	/**
	 * Turns a null preferences object into a NullPointerException, so each accessor's catch block
	 * is the single place that handles an unavailable file by returning its fallback or skipping
	 * the write.
	 */
	private static SharedPreferences getPrefs(Context c){
		SharedPreferences prefs = c.getSharedPreferences("CalmenixPref", Context.MODE_PRIVATE);
		if(prefs==null){
			throw new NullPointerException();
		}
		return prefs;
	}
	
	/**
	 * Reads the language level from a string resource, not from the preferences file. parseInt
	 * throws NumberFormatException if the resource is not an integer, and nothing here catches it.
	 */
	public synchronized static int getLanguage(Context c){
		return Integer.parseInt(c.getString(R.string.language));
	}

	/** The service list is stored under the language level it was fetched for. */
	public synchronized static int getServiceFilter(Context c){
		return getLanguage(c);
	}

	/**
	 * Both keys are removed in one commit. Any exception from editing or committing is swallowed,
	 * so the caller carries on without learning whether the flags were cleared.
	 */
	public synchronized static void clearLaunchFlags(Context c){
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return;
		}
		try{
			Editor editor = prefs.edit();
			editor.remove("launched");
			editor.remove("acc_t");
			editor.commit();
		} catch(Exception ex){
		}
	}

	public synchronized static void setAccRecRetry(Context c, Long millis){
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return;
		}
		
		Editor editor = prefs.edit();
		editor.putLong("acc_rec_r", millis);
		editor.commit();
	}
	
	/**
	 * The 30000 ms (30 s) default applies both when the key was never written and when the file is
	 * unavailable.
	 */
	public synchronized static Long getAccRecRetry(Context c){
		try{
			return getPrefs(c).getLong("acc_rec_r", 30000l);
		}catch(NullPointerException ex){
			return 30000l; // 30s
		}
	}

	public synchronized static void setAccRecOther(Context c, Long millis){
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return;
		}
		
		Editor editor = prefs.edit();
		editor.putLong("acc_rec_o", millis);
		editor.commit();
	}
	
	public synchronized static Long getAccRecOther(Context c){
		try{
			return getPrefs(c).getLong("acc_rec_o", 0l);
		}catch(NullPointerException ex){
			return 0l;
		}
	}

	public synchronized static void setInvitedPerson(Context c, int count){
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return;
		}
		
		Editor editor = prefs.edit();
		editor.putInt("invited_person", count);
		editor.commit();
	}
	
	public synchronized static int getInvitedPerson(Context c){
		try{
			return getPrefs(c).getInt("invited_person", 0);
		}catch(NullPointerException ex){
			return 0;
		}
	}

	public synchronized static void setAccLevel(Context c, int acc_l){
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return;
		}
		
		Editor editor = prefs.edit();
		editor.putInt("pref_acc_l", acc_l);
		editor.commit();
	}
	
	public synchronized static int getAccLevel(Context c){
		try{
			return getPrefs(c).getInt("pref_acc_l", 0);
		}catch(NullPointerException ex){
			return 0;
		}
	}

	public synchronized static void setDisOnLock(Context c, Boolean o){
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return;
		}
		
		Editor editor = prefs.edit();
		editor.putBoolean("pref_dis_on_lock", o);
		editor.commit();
	}
	
	/**
	 * Defaults to true when the key is missing, but returns false when the file can't be opened.
	 */
	public synchronized static Boolean isDisOnLock(Context c){
		try{
			return getPrefs(c).getBoolean("pref_dis_on_lock", true);
		}catch(NullPointerException ex){
			return false;
		}
	}
	
	public synchronized static void setPrefAutoF(Context c, Boolean o){
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return;
		}
		
		Editor editor = prefs.edit();
		editor.putBoolean("pref_auto_f", o);
		editor.commit();
	}
	
	/**
	 * Defaults to false when the key is missing, but returns true when the file can't be opened.
	 */
	public synchronized static Boolean isPrefAutoF(Context c){
		try{
			return getPrefs(c).getBoolean("pref_auto_f", false);
		}catch(NullPointerException ex){
			return true;
		}
	}

	public synchronized static void setPrefLv(Context c, String s){
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return;
		}
		
		Editor editor = prefs.edit();
		editor.putString("pref_lv", s);
		editor.commit();
	}
	
	public synchronized static String getPrefLv(Context c){
		try{
			return getPrefs(c).getString("pref_lv", "");
		}catch(NullPointerException ex){
			return "";
		}
	}

	/**
	 * A null id returns early and leaves any stored name unchanged. An empty string is still
	 * written.
	 */
	public synchronized static void setUsername(Context c, String id){
		if(id==null){
			return;
		}
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return;
		}
		
		Editor editor = prefs.edit();
		editor.putString("username", id);
		editor.commit();
	}
	
	public synchronized static String getUsername(Context c){
		try{
			return getPrefs(c).getString("username", "");
		}catch(NullPointerException ex){
			return "";
		}
	}
	
	public synchronized static void setFsn(Context c, Boolean o){
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return;
		}
		
		Editor editor = prefs.edit();
		editor.putBoolean("fsn", o);
		editor.commit();
	}
	
	public synchronized static Boolean isFsn(Context c){
		try{
			return getPrefs(c).getBoolean("fsn", true);
		}catch(NullPointerException ex){
			return true;
		}
	}
	
	public synchronized static void setLaunchV7(Context c, Boolean o){
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return;
		}
		
		Editor editor = prefs.edit();
		editor.putBoolean("launchv7", o);
		editor.commit();
	}
	
	public synchronized static Boolean isLaunchV7(Context c){
		try{
			return getPrefs(c).getBoolean("launchv7", false);
		}catch(NullPointerException ex){
			return false;
		}
	}

	public synchronized static void setTipShow(Context c, Integer o){
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return;
		}
		
		Editor editor = prefs.edit();
		editor.putInt("tipshow", o);
		editor.commit();
	}
	
	/**
	 * Returns 5 when the key is missing and 2 when the file can't be opened.
	 */
	public synchronized static Integer getTipShow(Context c){
		try{
			return getPrefs(c).getInt("tipshow", 5);
		}catch(NullPointerException ex){
			return 2;
		}
	}

	/**
	 * No setter for "onboot" is defined in this class. The result is true both when the key is
	 * missing and when the file is unavailable.
	 */
	public synchronized static Boolean isOnBoot(Context c){
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return true;
		}
		
		return prefs.getBoolean("onboot", true);
	}
	
	/**
	 * Stores local wall-clock time to the second, using the default time zone, as a string rather
	 * than epoch millis. getStartTime returns it unparsed.
	 */
	public synchronized static void setStartTime(Context c){
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return;
		}
		
		@SuppressLint("SimpleDateFormat")
		String s = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
		Editor editor = prefs.edit();
		editor.putString("start", s);
		editor.commit();
	}
	
	public synchronized static String getStartTime(Context c){
		try{
			return getPrefs(c).getString("start", "");
		}catch(NullPointerException ex){
			return "";
		}
	}

	/**
	 * Same format as setStartTime, stored under "alive".
	 */
	public synchronized static void setAliveTime(Context c){
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return;
		}
		
		@SuppressLint("SimpleDateFormat")
		String s = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
		Editor editor = prefs.edit();
		editor.putString("alive", s);
		editor.commit();
	}
	
	public synchronized static String getAliveTime(Context c){
		try{
			return getPrefs(c).getString("alive", "");
		}catch(NullPointerException ex){
			return "";
		}
	}

	public synchronized static void setAccRec(Context c, Boolean v){
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return;
		}
		
		Editor editor = prefs.edit();
		editor.putBoolean("acc_rec", v);
		editor.commit();
	}
	
	/**
	 * Defaults to true when the key is missing, but returns false when the file can't be opened.
	 */
	public synchronized static Boolean isAccRec(Context c){
		try{
			return getPrefs(c).getBoolean("acc_rec", true);
		}catch(NullPointerException ex){
			return false;
		}
	}

	public synchronized static void setAccRecTime(Context c, Long v){
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return;
		}
		
		Editor editor = prefs.edit();
		editor.putLong("acc_rec_t", v);
		editor.commit();
	}
	
	public synchronized static Long getAccRecTime(Context c){
		try{
			return getPrefs(c).getLong("acc_rec_t", 0);
		}catch(NullPointerException ex){
			return 0l;
		}
	}

	/**
	 * True when no bonus stamp was ever written and also when the file is unavailable, because
	 * getBonus returns "" in both cases.
	 */
	public synchronized static Boolean isBonusEmpty(Context c){
		String bonus = getBonus(c);
		return TextUtils.isEmpty(bonus)?true:false;
	}
	
	/**
	 * Remaining = 86400000 ms minus the time elapsed since the stored stamp, or 0 once a full day
	 * has passed. Example: a stamp 6 h old gives 86400000 − 21600000 = 64800000 ms (18 h). With no
	 * stamp the result is 0.
	 */
	public synchronized static long getBonusRemaining(Context c){
		long ret = 0;
		String bonus = getBonus(c);
		if(!TextUtils.isEmpty(bonus)){
			Date d1 = AppUtils.parseDateTime(bonus);
			Date d2 = new Date();
			new StringBuilder("delta:").append(d2.getTime()-d1.getTime());
			DebugLog.logInfo();
			long d = d2.getTime()-d1.getTime();
			if(86400000l-d>0){
				ret = 86400000l-d;
			}
		}
		return ret;
	}

	/**
	 * time is in seconds. The stamp is back-dated so that getBonusRemaining later yields
	 * time*1000. Example: time=3600 gives delta=86400000−3600000=82800000, so the stamp is now−23
	 * h and the remaining time is 3600000 ms. A time of 0 or less leaves delta at 0, starting a
	 * full 24 h window. A time above 86400 makes delta negative and puts the stamp in the future.
	 * The round trip relies on AppUtils.parseDateTime reading back what formatDateTime writes.
	 */
	public synchronized static void setBonusTime(Context c, long time){
		//time-- (s)
		long delta=0;
		if (time > 0)
		{
			delta = 86400000-time*1000;
		}
		Date now = new Date();
		now.setTime(now.getTime() - delta);
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c);
		}catch(NullPointerException ex){
			return;
		}

		Editor editor = prefs.edit();
		editor.putString("bonus", AppUtils.formatDateTime(now));
		editor.commit();
	}

	/**
	 * Writes the current time as the stamp, which starts a full 86400000 ms window for
	 * getBonusRemaining.
	 */
	public synchronized static void setBonusNow(Context c){
		SharedPreferences prefs;
		try{
			prefs = getPrefs(c); 
		}catch(NullPointerException ex){
			return;
		}
		
		Editor editor = prefs.edit();
		editor.putString("bonus", AppUtils.formatDateTime(new Date()));
		editor.commit();
	}
	
	/**
	 * Single reader of the "bonus" stamp for isBonusEmpty and getBonusRemaining. It yields "" when
	 * the stamp is unset or the file is unavailable.
	 */
	private synchronized static String getBonus(Context c){
		try{
			return getPrefs(c).getString("bonus", "");
		}catch(NullPointerException ex){
			return "";
		}
	}
}
