package com.pribetra.plugin.exception;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records uncaught exceptions: init makes this the default uncaught-exception handler; an uncaught
 * exception is appended to the app's crash log (files/crash.log) and then passed on to the handler
 * that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept so this singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init keeps the earlier previous handler rather than passing on to itself.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // The file is opened in append mode, so earlier crashes stay in the log. A failed
            // write is printed and the exception is still passed on below.
            PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true));
            // Locale.US keeps the time stamp in the yyyy-MM-dd HH:mm:ss form with ASCII digits,
            // whatever the device locale.
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " thread " + thread.getName());
            ex.printStackTrace(writer);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            // Passing on keeps the earlier behaviour, which on Android normally ends the process.
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // No handler before it (a plain JVM): print it as the thread group would have.
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            ex.printStackTrace();
        }
    }
}
