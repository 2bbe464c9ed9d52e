/*
 * A single shared instance, reached through getInstance, becomes the process-wide handler when
 * init runs. init must come before any crash, because uncaughtException writes through the context
 * that init stores.
 */
package com.dranodor.ypyt.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * The uncaught-exception handler App installs: it appends the crash to files/crash.log, then
 * hands the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not chain the handler to itself.
        if (current != this) {
            // The previous handler is kept so it still runs after logging, which usually ends the
            // process.
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file is opened in append mode, so each crash is added to the log instead of
        // replacing the last one.
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
            out.println(new Date() + " in " + thread.getName());
            ex.printStackTrace(out);
        } catch (IOException e) {
            // nothing more can be kept
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
