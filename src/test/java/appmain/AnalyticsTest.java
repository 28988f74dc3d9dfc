package appmain;

import static org.junit.jupiter.api.Assertions.*;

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
    Logger.getLogger("appmain").removeHandler(h);
    QueuedEvent e = (QueuedEvent) Analytics.pendingEvents.peek();
    assertEquals("Opened", e.name);
    assertEquals(Map.of("screen", "login"), e.properties);
    assertTrue(logged.stream().anyMatch(m -> m.contains("queueing") && m.contains("name=Opened")), logged::toString);
  }
}
