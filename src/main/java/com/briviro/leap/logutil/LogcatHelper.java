/*
 * Copies this process's logcat output into one file per day. getInstance lazily builds a single
 * helper, which picks a log directory and records the pid. start launches a LogDumper thread,
 * whose constructor opens today's file through initPrint. The thread then runs logcat and appends
 * each line that contains the pid, with a timestamp prefix, switching files when the day of the
 * year changes. The helper's out and currDay are shared between initPrint and that thread. stop
 * only sets a flag, and the thread releases the process, reader and file when it leaves its loop.
 */
package com.briviro.leap.logutil;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogcatHelper {
    /**
     * Created on the first getInstance call and kept from then on, so any Context passed in later
     * calls is ignored.
     */
    private static LogcatHelper INSTANCE = null;
    /**
     * Always ends with "/leapLog/", so initPrint appends a file name directly.
     */
    private static String PATH_LOGCAT;
    private LogDumper mLogDumper = null;
    private int mPId;
    /**
     * Stays -1 until initPrint records the day of the year.
     */
    private int currDay = -1;
    /**
     * The stream the dumper thread writes to. It stays null if no file has been opened, and the
     * dumper's finally block can reset it to null.
     */
    private FileOutputStream out = null;

    /**
     * 初始化目录
     */
    public void init(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 优先保存到SD卡中
            PATH_LOGCAT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/leapLog/";
        } else {// 如果SD卡不存在或无法使用，则保存到应用私有目录
            PATH_LOGCAT = context.getFilesDir().getAbsolutePath() + "/leapLog/";
        }
        // If mkdirs fails, opening the file later throws FileNotFoundException inside initPrint,
        // and no file is written.
        File file = new File(PATH_LOGCAT);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void initPrint() {
        System.out.println("-------initPrint------");
        Calendar calendar = Calendar.getInstance();

        // 记录当前是一年中的第几天, 用于按天切换日志文件
        currDay = calendar.get(Calendar.DAY_OF_YEAR);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The name changes only with the calendar day, which is what lets the dumper roll over to
        // a new file.
        String logFileName = new String(dateFormat.format(calendar.getTime()) + ".log");

        try {
            // Append mode lets a restart on the same day continue that day's file instead of
            // truncating it.
            out = new FileOutputStream(PATH_LOGCAT + logFileName, true);
        } catch (FileNotFoundException e) {
            // On failure the exception is printed and out is not reassigned.
            e.printStackTrace();
        }
    }

    /**
     * 在日志中标记用户的手机的信息
     */
    private void printUserPhoneInfo() {
        String userPhoneInfo = "\ufffd\u05bb\ufffd\ufffd\u037a\ufffd:" + Build.MODEL + ";\nOS\ufffd\u6c7e\ufffd\ufffd:" + Build.VERSION.RELEASE + ";\nSDK\ufffd\u6c7e\ufffd\ufffd:" + Build.VERSION.SDK
                + ";\n\ufffd\ufffd\ufffd\ufffd:" + Build.DEVICE
                + ";\nbrand:" + Build.BRAND;
        // This goes to standard output, not to the file.
        System.out.println(userPhoneInfo);
    }

    /**
     * Private, so instances come only from getInstance. The directory is chosen before the pid is
     * recorded.
     */
    private LogcatHelper(Context context) {
        init(context);
        mPId = android.os.Process.myPid();
    }

    public static LogcatHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LogcatHelper(context);
        }
        return INSTANCE;
    }

    /**
     * At most one dumper runs through the helper; calling start while one exists does nothing.
     */
    public void start() {
        if (mLogDumper == null) {
            mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
            mLogDumper.start();
        }
    }

    /**
     * mLogDumper is cleared right away, so start can create a new dumper while the old thread is
     * still waiting in readLine.
     */
    public void stop() {
        if (mLogDumper != null) {
            mLogDumper.stopLogs();
            mLogDumper = null;
        }
    }

    private class LogDumper extends Thread {

        private Process logcatProc;
        private BufferedReader mReader = null;
        private boolean mRunning = true;
        String cmds = null;
        private String mPID;


        public LogDumper(String pid, String dir) {

            // Printed before the file is opened.
            printUserPhoneInfo();

            mPID = pid;
            // Runs on the caller's thread, so out is open before the dumper thread starts and
            // picks it up in run.
            initPrint();
            // Command string handed to Runtime.exec; the "*:e *:i" arguments are logcat filter
            // specs.
            cmds = "logcat *:e *:i | grep \"(" + mPID + ")\"";
        }

        /**
         * Only sets a flag. The thread leaves its loop after readLine returns with the next line,
         * and the finally block then ends the logcat process and closes the file it wrote to.
         */
        public void stopLogs() {
            mRunning = false;
        }

        @Override
        public void run() {
            // Remembers the stream this dumper writes to, so the finally block closes its own
            // stream even if another dumper has replaced out.
            FileOutputStream own = out;
            try {
                logcatProc = Runtime.getRuntime().exec(cmds);
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line = null;

                // readLine blocks until logcat produces a line, so the flag is seen only after the
                // next line arrives or the stream ends.
                while (mRunning && (line = mReader.readLine()) != null) {
                    // Checked again because stopLogs may have run while readLine was blocked.
                    if (!mRunning)
                        break;

                    if (line.length() == 0) {
                        continue;
                    }
                    // With no file open, lines are read and dropped so the logcat pipe keeps
                    // draining.
                    if (out == null)
                        continue;

                    // 只记录本进程的日志, 跨天时切换到新的日志文件
                    if (line.contains(mPID)) {
                        Calendar calendar = Calendar.getInstance();
                        int day = calendar.get(Calendar.DAY_OF_YEAR);
                        // For example, if currDay is 59 and a line arrives on day 60, the old file
                        // is closed and initPrint opens the next day's file and sets currDay to
                        // 60. own then follows the new stream.
                        if (day != currDay) {
                            out.close();
                            initPrint();
                            own = out;
                        }

                        // The prefix is the time of writing, down to milliseconds, in front of
                        // logcat's own line.
                        String str = MyDate.getDateEN() + "  " + line + "\n";
                        // getBytes uses the platform default charset.
                        out.write(str.getBytes());
                    }
                }
            } catch (IOException e) {
                // An IOException from exec, reading or writing ends the loop, and the finally
                // block still releases everything.
                e.printStackTrace();
            } finally {
                if (logcatProc != null) {
                    // Destroying the process stops logcat, which otherwise would keep running
                    // after this thread ends.
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // out belongs to the outer helper. The dumper closes the stream it wrote to, and
                // clears out only while out is still that stream: a new LogDumper, whose
                // constructor calls initPrint, may already have opened the next one.
                if (own != null) {
                    try {
                        own.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (out == own)
                        out = null;
                }
            }

        }

    }

    /**
     * Each call builds a new SimpleDateFormat, so no formatter instance is shared between the
     * caller and the dumper thread. getFileName gives the same yyyy-MM-dd form that initPrint uses
     * for file names.
     */
    private static class MyDate {
        public static String getFileName() {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String date = formatter.format(new Date(System.currentTimeMillis()));
            return date;
        }

        public static String getDateEN() {
            // Gives the line prefix written by the dumper, with milliseconds.
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String date1 = formatter1.format(new Date(System.currentTimeMillis()));
            return date1;
        }
    }
}
