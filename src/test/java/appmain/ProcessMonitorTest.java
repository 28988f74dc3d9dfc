/*
 * Runs "sleep 1" through ProcessRunner with an exit handler that throws, waits for the process
 * plus two more seconds, and checks that the handler ran exactly once.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class ProcessMonitorTest {
  @Test
  void aThrowingExitHandlerRunsOnceAndTheMonitorEnds() throws Exception {
    AtomicInteger runs = new AtomicInteger();
    ProcessRunner runner = new ProcessRunner(new String[] {"sleep", "1"}, "sleep 1", null, null, false, false, true);
    runner.exitHandler = () -> {
      runs.incrementAndGet();
      throw new IllegalStateException("exit handler failed");
    };
    runner.process.waitFor();
    Thread.sleep(2000);
    assertEquals(1, runs.get());
  }
}
