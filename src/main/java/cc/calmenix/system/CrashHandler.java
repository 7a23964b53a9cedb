/*
 * Writes a crash report file when an uncaught exception reaches the default handler, and sets up
 * native crash dumps. install wraps the previous default handler in a ChainedExceptionHandler that
 * calls handleCrash and then that handler. handleCrash runs at most once per process, guarded by
 * the static flag under LOCK, gathers device, memory, thread and stack details into one string and
 * appends it to a private file named by the crash time. initNativeDump loads the native library
 * and passes it the dump directory once, guarded by enabled.
 */
package cc.calmenix.system;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.network.misc.CrashLogUploader;
import cc.calmenix.util.AccountGenerator;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.RootChecker;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 崩溃监控模块
 *
 */
public class CrashHandler {
    /**
     * Makes the check-and-set of handlingCrash atomic, so when threads crash at the same time only
     * the first writes a report; the flag is never cleared, so later crashes in the process are
     * not logged.
     */
    static final Object LOCK = new Object();
    static boolean handlingCrash = false;

    private Thread.UncaughtExceptionHandler handler;
    Context    context;
    FileOutputStream outputStream = null;
    String crashTime = null;
    Thread.UncaughtExceptionHandler defaultHandler;
    
	/**
	 * Set once the dump path has been passed to native code; initNativeDump is synchronized, so
	 * this happens once per process.
	 */
	private static Boolean enabled = false;

    private CrashHandler(Context c) {
        context = c.getApplicationContext();
        handler = new ChainedExceptionHandler(this);
    }

    private static String formatStackTrace(StackTraceElement[] stack) {
        String output = "\n";
        for (int i = 0; i < stack.length; i++) {
        	output += "\t" + stack[i].getMethodName() + "(" + stack[i].getClassName() + ":" + stack[i].getLineNumber() + ")\n";
        }
        return output;
    }

    public static void install(Context c) {
        CrashHandler instance = new CrashHandler(c);
        // The previous default handler is kept so ChainedExceptionHandler can pass each exception
        // on after logging it.
        instance.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(instance.defaultHandler instanceof CrashHandler))
            Thread.setDefaultUncaughtExceptionHandler(instance.handler);
    }

    void handleCrash(Thread t, Throwable e) {
        synchronized (LOCK) {
            if (handlingCrash)
                return;
            handlingCrash = true;
        }

        if (context != null) {
            // The time, to the second, becomes part of the file name; MODE_APPEND adds to that
            // file if it already exists.
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            crashTime = timeStampFormat.format(new Date());
            try {
                String filename = String.format("crash-%s.log", crashTime);
                // The file goes to the app's private files directory; if opening fails,
                // outputStream stays null and no report is written.
                outputStream = context.openFileOutput(filename, Context.MODE_APPEND);
            } catch (FileNotFoundException e1) {
            	new StringBuilder("#1653 open IOException:").append(e1.getLocalizedMessage());
            	DebugLog.error();
                outputStream = null;
            }
        }

        if (outputStream != null) {
            String output = "==========Crash Record:==========\n";
            output += "Time:" + crashTime + "\n";
            output += "Version:" + AppUtils.getVersionName(context) + "\n";
            output += "Brand:" + Build.BRAND + ", Board:" + Build.BOARD + ",Manufacture:" + Build.MANUFACTURER + "\n";
            output += "API Level:" + Build.VERSION.SDK_INT + "\n";
            // Writes the session key for a registered account, otherwise "0".
            if (AccountGenerator.getInstance(context).isRegistered()) {
            	output += "ID:" + AccountGenerator.getInstance(context).getSessionKey() + "\n";
            }
            else {
            	output += "ID:" + "0" + "\n";
            }
            
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);
            output += "Screen Dimension:" + outSize.x + "x" + outSize.y+ "\n";

            Runtime rt = Runtime.getRuntime();
            output += "Mem: Free(" + rt.freeMemory() + "B),Total(" + rt.totalMemory() + "B),Max(" + rt.maxMemory() + "B)\n";
            output += "Root:" + RootChecker.isRooted() + "\n";
            output += "Crash in Thread:" + t.getName() + "(ID:" + t.getId() + ")\n";
            output += "Exception:" + e.getLocalizedMessage() + formatStackTrace(e.getStackTrace()) + "\n";
            // Only the direct cause is included, and only its stack, not its message.
            Throwable cause = e.getCause();
            if (cause != null) {
                output += "----Deep Reason----\n";
                output += "Cause:" + formatStackTrace(cause.getStackTrace()) + "\n";
                output += "--------\n";
            }
            // Lists the name and id of every live thread, without their stacks.
            Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
            for (Map.Entry<Thread, StackTraceElement[]> entry : traces.entrySet()) {
                Thread threadEntry = entry.getKey();
                output += "Thread:" + threadEntry.getName() + "(ID:" + threadEntry.getId() + ")\n";
            }
            try {
                outputStream.write(output.getBytes());
            } catch (IOException e1) {
            	new StringBuilder("#1653 write IOException:").append(e1.getLocalizedMessage());
            	DebugLog.error();
            }
            finally {
            	// Flush and close run even when the write fails, each with its own catch so a
            	// failed flush does not skip the close.
            	try {
            		outputStream.flush();
				} catch (IOException e2) {
					new StringBuilder("#1653 flush IOException:").append(e2.getLocalizedMessage());
					DebugLog.error();
				}
            	
            	try {
            		outputStream.close();
				} catch (IOException e3) {
					new StringBuilder("#1653 close IOException:").append(e3.getLocalizedMessage());
					DebugLog.error();
				}
            }
        }
    }

    /**
     * Returns true when dumps were already enabled or are set up now; it returns false only when
     * the dump directory is empty, and enabled stays false so a later call tries again.
     */
    public static synchronized boolean initNativeDump(Context context) {
    	boolean result = true;

		if (!enabled) {
			String path = CrashLogUploader.getDumpDirectory(context);

			if (!TextUtils.isEmpty(path)) {
				new StringBuilder("#2125 dump path:").append(path);
				DebugLog.debug();
				byte[] dir = path.getBytes();

				//加载库
				FireWallProxy.loadNativeLibrary();
				// The path is passed as bytes in the platform default charset, together with the
				// byte count.
				FireWallProxy.prepareBreakPad(dir, dir.length);
				enabled = true;
			} else {
				result = false;
			}
		}
		
		return result;
    }
}
