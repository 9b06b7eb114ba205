/*
 * On any uncaught exception, writes a text report to crash-last.txt in the app's files directory:
 * a header with a timestamp, the thread name, then the class names and stack frames of up to four
 * causes. It then always passes the error to the previous handler, or kills the process if there
 * was none.
 */
package app.home;

import io.fennevia.luxhome.LuxApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    public final LuxApplication app;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReporter(LuxApplication app, Thread.UncaughtExceptionHandler defaultHandler) {
        this.app = app;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable error) {
        try {
            File file = new File(app.getFilesDir(), "crash-last.txt");
            // A non-appending stream truncates the file, so only the latest crash is kept.
            try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file),
                    StandardCharsets.UTF_8))) {
                writer.println("Lux Home 0.3.48 (51) · " + System.currentTimeMillis());
                writer.println("Thread: " + thread.getName());
                // At most four links of the cause chain, 48 frames each.
                Throwable cause = error;
                int depth = 0;
                while (cause != null && depth < 4) {
                    writer.println(cause.getClass().getName());
                    StackTraceElement[] stackTrace = cause.getStackTrace();
                    for (int i = 0; i < Math.min(48, stackTrace.length); i++) {
                        writer.println(" at " + stackTrace[i]);
                    }
                    cause = cause.getCause();
                    depth++;
                }
            }
        } catch (Exception ignored) {
            // The crash report is useful, but the crash must still be passed on.
        } finally {
            // Runs even when writing the report failed.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, error);
            } else {
                // Exit code 10 follows if the process kill has not already ended it.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        }
    }
}
