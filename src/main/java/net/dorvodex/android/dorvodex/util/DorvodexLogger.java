/*
 * Formats log messages with the caller's file, line and method, and appends them with a timestamp
 * to a private file in the app's files directory. init must run first: it stores the application
 * context and the log file, and starts a background thread that drains a shared queue.
 * debugAndSave only puts messages on that queue, so any thread can log without touching the file.
 * Before each append, the writer deletes the file when its first entry is a day old or, when that
 * check does not apply, when the file exceeds the size limit. readPackageFile returns the whole
 * file as text.
 */
package net.dorvodex.android.dorvodex.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gdata.util.common.base.Preconditions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 类描述: 打印日志＋日志输出文件
 */

public class DorvodexLogger {

    /**
     * Limit in kilobytes, compared against the file length divided by 1024.
     */
    private static final double FILE_LOG_SIZE = 600.0;//日志最大尺寸(KB)
    private static Context mContext;

    private static boolean isDebug = true;
    private static String filename = "Dorvodex.log";//日志名称
    private static String sTag = "DorvodexLogger";
    private static File sFile = null;

    /**
     * Unbounded, so add never blocks the logging caller; the writer thread started in init takes
     * from it.
     */
    private static BlockingQueue<String> sBlockingQueue = new LinkedBlockingQueue<>();


    public static void init(@NonNull Context context) {
        // A null context fails here before any state is set; each successful call starts another
        // writer thread below.
        Preconditions.checkNotNull(context);
        Log.d("LOG", "false");
        // Keeping the application context rather than the one passed in stops the static field
        // from holding on to an Activity.
        mContext = context.getApplicationContext();
        sFile = new File(context.getFilesDir(), filename);

        // 后台线程从队列中取出日志写入文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Blocks until a message is queued; an interrupt while waiting leaves
                        // through the catch and ends the thread.
                        String msg = sBlockingQueue.take();
                        if (!TextUtils.isEmpty(msg)) {
                            debugToFile(msg);
                        }
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    //不保存日志文件
    public static void debugNoSave(@NonNull Object... objs) {
        // Same argument handling as debugAndSave, but the built message is never put on the file
        // queue.
        sTag = "DorvodexLogger";
        String tag = "";
        for (Object o : objs) {
            if (objs.length >= 2 && objs[0] == o) {
                sTag = String.valueOf(objs[0]);
            } else {
                tag = tag + String.valueOf(" " + o);
            }
        }
        if (!"".equals(tag)) {
            tag = log(tag);
            if (isDebug) {

            }
        }
    }

    //保存到日志文件
    public static void debugAndSave(@NonNull Object... objs) {
        sTag = "DorvodexLogger";
        String tag = "";
        // With two or more arguments the first becomes sTag and the rest are joined, each after a
        // space: ("Net", "code", 404) gives sTag Net and the message " code 404". A single
        // argument is the message itself, and no arguments leave it empty, so nothing is logged.
        for (Object o : objs) {
            if (objs.length >= 2 && objs[0] == o) {
                sTag = String.valueOf(objs[0]);
            } else {
                tag = tag + String.valueOf(" " + o);
            }
        }
        if (!"".equals(tag)) {
            tag = log(tag);
            if (isDebug) {

            }
            // Only queued here; the writer thread adds the timestamp and does the file I/O.
            sBlockingQueue.add(tag);
        }
    }


    public static String readPackageFile() {
        // A missing file is created first, and a failure to create it is returned as a timestamped
        // message instead of file contents.
        if (sFile != null && !sFile.exists()) {
            boolean result = false;
            try {
                result = sFile.createNewFile();
            } catch (IOException ex) {
                Date date = new Date();
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                String dateStr = df.format(date);
                return dateStr + "Failed to create file reason" + ex.toString();
            }
            if (!result) {
                Date date = new Date();
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                String dateStr = df.format(date);
                return dateStr + "Failed to create file";
            }
        }

        String res = "";
        StringBuilder sb = new StringBuilder(res);
        FileInputStream mFileInputStream = null;
        try {
            mFileInputStream = mContext.openFileInput(filename);
            byte[] temp = new byte[1024];
            int len;
            while ((len = mFileInputStream.read(temp)) > 0) {
                sb.append(new String(temp, 0, len));
            }
        } catch (Exception ex) {
            // A read error's message is appended to whatever was read, rather than being thrown.
            sb.append(ex.getMessage());
        } finally {
            if (mFileInputStream != null) {
                try {
                    mFileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        // An empty result with no error message means the file is empty, which is reported as a
        // timestamp followed by "no data".
        if (res.equals(sb.toString())) {
            Date date = new Date();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            String dateStr = df.format(date);
            return dateStr + "no data";
        }
        return sb.toString();
    }


    //写入文件
    private static void debugToFile(@NonNull String string) {
        if (sFile != null) {
            if (!sFile.exists()) {
                try {
                    boolean result = sFile.createNewFile();
                    if (!result) {
                        return;
                    }
                } catch (IOException ex) {
                    return;
                }
            }
            String msg = string;
            BufferedReader bfr;
            try {
                // Only the first line is read; it holds the oldest entry, because writes always
                // append and rotation deletes the whole file.
                bfr = new BufferedReader(new FileReader(sFile));
                String line;
                try {
                    line = bfr.readLine();
                } finally {
                    bfr.close();
                }
                String[] msgLog = null;
                if (line != null) {
                    msgLog = line.split(" ");
                }
                // 第一行日志超过一天则删除日志文件,否则按大小判断
                if (msgLog != null && msgLog.length >= 2) {
                    // Entries begin with the stamp written below, so the first two space-separated
                    // tokens rebuild it. When the stamp parses and is under a day old, the size
                    // check is skipped. A first line with fewer than two tokens, or a read or
                    // parse error, falls through to the size check instead.
                    String date_time = msgLog[0] + " " + msgLog[1];
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    Date dayLog = df.parse(date_time);
                    Date dayNow = new Date();
                    int days = differentDaysByMillisecond(dayLog, dayNow);
                    if (days >= 1) {
                        mContext.deleteFile(filename);
                    }
                } else {
                    fileSizeIsDelete();
                }
            } catch (IOException | ParseException ex) {
                fileSizeIsDelete();
            }
            FileOutputStream mFileOutputStream = null;
            try {
                // MODE_APPEND recreates the file if it was just deleted, so a rotated log restarts
                // with this entry; write errors are swallowed and the message is lost.
                mFileOutputStream = mContext.openFileOutput(filename, Context.MODE_APPEND);
                Date date = new Date();
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                String dateStr = df.format(date);
                mFileOutputStream.write((dateStr + " " + msg + "\n").getBytes());
                mFileOutputStream.flush();
            } catch (Exception ex) {
            } finally {
                if (mFileOutputStream != null) {
                    try {
                        mFileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

    }

    private static void fileSizeIsDelete() {
        if (null != sFile && sFile.exists()) {
            // The division is integer, so sizes are whole kilobytes: 700,000 bytes gives 683.0,
            // which exceeds 600 and deletes the file, while 614,400 bytes gives exactly 600.0 and
            // the file is kept.
            BigDecimal file_size = new BigDecimal(sFile.length() / 1024);
            double decimal = file_size.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            if (decimal > FILE_LOG_SIZE) {
                mContext.deleteFile(filename);
            }
        }
    }


    private static String log(@NonNull String msg) {
        StackTraceElement targetStackTraceElement = getTargetStackTraceElement();
        // Produces, for example, "[ (MainActivity.java:42)#onCreate ] [MESSAGE] hello", where the
        // leading space of msg separates the label from the text.
        String s = "[ (" + targetStackTraceElement.getFileName() + ":" + targetStackTraceElement.getLineNumber() + ")#" +
                targetStackTraceElement.getMethodName() + " ]" + " [MESSAGE]" + msg;

        return s;
    }


    private static int differentDaysByMillisecond(Date date1, Date date2) {

        // Truncates toward zero, so 23 hours 59 minutes counts as 0 days, and a stamp in the
        // future gives a negative count.
        int days = (int) ((date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24));

        return days;

    }

    // 找到调用本类方法的第一个外部栈帧
    private static StackTraceElement getTargetStackTraceElement() {
        StackTraceElement targetStackTrace = null;
        boolean shouldTrace = false;
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Frames before the first frame of this class are passed over. The result is the first
        // non-logger frame that directly follows a logger frame: for getStackTrace,
        // getTargetStackTraceElement, log, debugAndSave, Caller.run, it returns Caller.run. If no
        // such frame exists, the result is null.
        for (StackTraceElement stackTraceElement : stackTrace) {
            boolean isLogMethod = stackTraceElement.getClassName().equals(DorvodexLogger.class.getName());
            if (shouldTrace && !isLogMethod) {
                targetStackTrace = stackTraceElement;
                break;
            }
            shouldTrace = isLogMethod;
        }
        return targetStackTrace;
    }
}
