/*
 * Starts the event-thread monitor, holds the AWT event thread on purpose, and checks that the
 * monitor logs a thread dump and writes a file whose name contains "-threads-" into
 * java.io.tmpdir. A handler on the "appmain" logger turns two of the monitor's log messages into
 * latch countdowns. The test therefore waits on log output rather than on fixed sleeps.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventMonitorTest {

  @Test
  void aStuckEventThreadGetsAThreadDump(@TempDir Path dir) throws Exception {
    String tmp = System.getProperty("java.io.tmpdir");
    // Points the temp dir at the JUnit folder so the dump file can be found by listing it; the
    // finally block puts the old value back.
    System.setProperty("java.io.tmpdir", dir.toString());
    CountDownLatch setUp = new CountDownLatch(1);
    CountDownLatch dumped = new CountDownLatch(1);
    Handler handler = new Handler() {
      @Override public void publish(LogRecord r) {
        if (r.getMessage().contains("monitor setup complete")) setUp.countDown();
        if (r.getMessage().startsWith("Thread dump written to")) dumped.countDown();
      }
      @Override public void flush() {}
      @Override public void close() {}
    };
    Logger.getLogger("appmain").addHandler(handler);
    try {
      EventMonitor.startMonitor();
      // Waiting for the setup message first means the monitor is already running before the event
      // thread is held.
      assertTrue(setUp.await(20, TimeUnit.SECONDS), "monitor set up");
      // This task keeps the event thread busy until the dump latch fires or 40 seconds pass, which
      // is the stuck state the monitor must notice.
      EventQueue.invokeLater(() -> {
        try {
          dumped.await(40, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      });
      assertTrue(dumped.await(40, TimeUnit.SECONDS), "thread dump written");
      try (var files = Files.list(dir)) {
        assertTrue(files.anyMatch(f -> f.getFileName().toString().contains("-threads-")));
      }
    } finally {
      // Removing the handler and restoring tmpdir keep later tests in this JVM from seeing this
      // test's logging or temp folder.
      Logger.getLogger("appmain").removeHandler(handler);
      System.setProperty("java.io.tmpdir", tmp);
    }
  }
}
