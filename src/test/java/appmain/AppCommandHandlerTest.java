/*
 * Runs send and start on real local ports to check that args reach only a running instance of the
 * same launch mode.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.screencastomatic.app.AppCommandHandler;
import com.screencastomatic.app.MainClass;
import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;

class AppCommandHandlerTest {

  @Test
  void laterLaunchHandsItsArgsToTheRunningInstanceOfItsLaunchMode() throws Exception {
    int[] ports = AppConstants.altHotKeyCodes;
    // Opens two ephemeral sockets only to learn free port numbers, then frees them; the real ports
    // come back in finally.
    try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
      AppConstants.altHotKeyCodes = new int[] {a.getLocalPort(), b.getLocalPort()};
    }
    try {
      assertFalse(AppCommandHandler.send("app", new String[] {"open"}));
      List<String> handled = new CopyOnWriteArrayList<>();
      AppCommandHandler.start("app", new MainClass() {
        public void start(String[] args, Properties props) { }
        public void handleArgs(String[] args) { handled.add(String.join("|", args)); }
      });
      // The server answers error for paths not starting with /app?, so send tries both ports and
      // fails.
      assertFalse(AppCommandHandler.send("tray", new String[] {"open"}));
      assertTrue(AppCommandHandler.send("app", new String[] {"screenrecorder://?a=1&b=x y", "tray"}));
      // Space, & and ? survive URL encoding, and the two args arrive separately.
      assertEquals(List.of("screenrecorder://?a=1&b=x y|tray"), handled);
    } finally {
      AppConstants.altHotKeyCodes = ports;
    }
  }
}
