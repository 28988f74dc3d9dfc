/*
 * Tests Analytics' event queue and event file, capturing log output through a JUL handler and
 * pointing the temp directory at target by reflection.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;

class AnalyticsTest {
  @Test
  void anEventTrackedBeforeStartIsQueuedAndLogged() {
    List<String> logged = new ArrayList<>();
    Handler h = new Handler() {
      public void publish(LogRecord r) { logged.add(r.getMessage()); }
      public void flush() {}
      public void close() {}
    };
    Logger.getLogger("appmain").addHandler(h);
    Analytics.track("Opened", "screen", "login", "skipped", null);
    // Removed right away so the handler doesn't collect records from later tests.
    Logger.getLogger("appmain").removeHandler(h);
    QueuedEvent e = (QueuedEvent) Analytics.pendingEvents.peek();
    assertEquals("Opened", e.name);
    // The trailing arguments pair as key and value: screen=login is kept, while skipped, whose
    // value is null, is left out.
    assertEquals(Map.of("screen", "login"), e.properties);
    assertTrue(logged.stream().anyMatch(m -> m.contains("queueing") && m.contains("name=Opened")), logged::toString);
  }

  @Test
  void anEventIsWrittenToTheEventFile() throws Exception {
    Path dir = Files.createDirectories(Path.of("target", "analytics-test"));
    Field userTmpDir = TmpDirs.class.getDeclaredField("userTmpDir"); // initTmpDirs needs PROGRAMDATA
    userTmpDir.setAccessible(true);
    // Replacing the private static field makes the event file land in target/analytics-test.
    userTmpDir.set(null, new AppDataDir(dir.toString()));
    Analytics.writeEvent("Saved", 5L, Map.of("kind", "video"));
    try (var files = Files.list(dir)) {
      assertTrue(files.anyMatch(f -> {
        try {
          // Expects the name, the number and key=value pairs joined by commas on one line.
          return Files.readString(f).contains("Saved,5,kind=video");
        } catch (Exception e) {
          return false;
        }
      }));
    }
  }
}
