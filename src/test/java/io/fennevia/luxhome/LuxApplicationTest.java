/*
 * Checks the uncaught-exception handler that the application installs in onCreate. A crash must be
 * written as a report to crash-last.txt in the app's files directory, and then handed unchanged to
 * the handler that was the default before. The test puts a recording handler in place first, so
 * that the app's handler wraps it, and it restores the real default at the end.
 */
package io.fennevia.luxhome;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuxApplicationTest {

    /** An uncaught exception writes files/crash-last.txt, then the previous handler runs. */
    @Test
    public void crashIsReportedThenPassedOn() throws Exception {
        LuxApplication app = (LuxApplication) RuntimeEnvironment.getApplication();
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        // The process-wide default is kept here so that the finally block can put it back; without
        // that, later tests would run with the recorder and the app's wrapper installed.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // This must be installed before onCreate, so that the app's handler captures it as the
        // previous handler to pass on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.set(error));
        try {
            app.onCreate();
            IllegalStateException crash = new IllegalStateException("secret", new ArithmeticException());
            // The handler is called directly rather than by throwing, so the test thread survives.
            // The cause must also appear in the report.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertSame(crash, passedOn.get());
            String report = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash-last.txt").toPath()), StandardCharsets.UTF_8);
            assertTrue(report.startsWith("Lux Home 0.3.48 (51) · "));
            assertTrue(report.contains("Thread: " + Thread.currentThread().getName()));
            assertTrue(report.contains("java.lang.IllegalStateException"));
            assertTrue(report.contains("java.lang.ArithmeticException"));
            // The exception's message is kept out of the report; only class names and the thread
            // name are checked for.
            assertTrue(!report.contains("secret"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
