/*
 * Checks that the crash handler installed at application start writes a log file and shows a toast
 * when a thread dies from an uncaught exception. A security manager that refuses System.exit is
 * set only while the failing thread runs, so the handler's exit cannot stop the test JVM.
 */
package f.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /** The process end after the log is the host's: the run keeps it from ending the JVM. */
    static final class NoExit extends SecurityManager {
        @Override public void checkPermission(Permission perm) { }
        /**
         * All other permission checks pass, and an exit is refused by throwing.
         */
        @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
    }

    @Test
    public void uncaughtExceptionLeavesALogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(CrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler());
        File crashDir = app.getExternalFilesDir("crash");

        System.setSecurityManager(new NoExit());
        try {
            Thread failing = new Thread(() -> {
                throw new IllegalStateException("boom", new ArithmeticException("root cause"));
            });
            failing.start();
            // Waits at most 10 seconds for the handler to finish on the failing thread.
            failing.join(10000);
        } finally {
            System.setSecurityManager(null);
        }

        File[] logs = crashDir.listFiles();
        assertEquals(1, logs.length);
        // The name is five two-digit fields joined by dashes, followed by .txt.
        assertTrue(logs[0].getName().matches("\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.txt"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log.contains("versionName=1.0"));
        assertTrue(log.contains("versionCode=1"));
        assertTrue(log.contains("MODEL="));
        // The log must hold both the exception and its cause, so the cause chain is written out.
        assertTrue(log.contains("IllegalStateException: boom"));
        assertTrue(log.contains("ArithmeticException: root cause"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(crashDir.toString()));
    }
}
