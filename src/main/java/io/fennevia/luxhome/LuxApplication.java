/*
 * Runs once per process at startup and routes uncaught exceptions through CrashReporter.
 */
package io.fennevia.luxhome;

import android.app.Application;

import app.home.CrashReporter;

/**
 * The application object. It installs CrashReporter as the default handler for uncaught
 * exceptions, chained to the handler that was there before.
 */
public final class LuxApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The old handler is read before the new one is set, so CrashReporter receives it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this, Thread.getDefaultUncaughtExceptionHandler()));
    }
}
