/*
 * Runs Launcher.main in a child JVM against a local server that answers every request with launch
 * properties, then checks the child's output. The child's main polls for a showing dialog, clicks
 * its first button and exits with 0. At shutdown it prints the startClass app property it ended
 * with. Before each test, app.properties in a temporary user home points the proxy check and the
 * more-info URL at the server.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JButton;
import javax.swing.JDialog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Remote launch properties through Launcher.main in a child JVM, from a server on 127.0.0.1. */
public class RemoteLaunchPropertiesTest {
  @TempDir Path install;
  HttpServer server;
  String host;

  /** Child JVM: runs Launcher.main; once the error dialog shows, clicks its "More info" for a URL just opened. */
  public static void main(String[] args) throws Exception {
    // Runs on every normal JVM exit, so the value is printed whichever thread ends the run.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("START CLASS " + Launcher.getAppProperty("startClass"))));
    Thread launcher = new Thread(() -> Launcher.main(args));
    launcher.setDaemon(true);
    launcher.start();
    // 300 passes 100 ms apart, about 30 seconds, before exiting with 1.
    for (int i = 0; i < 300; i++, Thread.sleep(100)) {
      for (Window w : Window.getWindows()) {
        // The first button found depth-first; its printed text lets the tests check that it is
        // More info.
        JButton more = w instanceof JDialog && w.isShowing() ? button(w) : null;
        if (more != null) {
          // As if the first click had opened the browser (this machine has none): the second is debounced.
          BrowserLauncher.markUrlOpened(Launcher.getAppProperty("JDialogError.ErrorMessageHtmlWrapper.moreInfoUrl"));
          EventQueue.invokeAndWait(more::doClick);
          System.out.println("CLICKED " + more.getText());
          System.exit(0);
        }
      }
    }
    System.exit(1);
  }

  /**
   * Depth-first search for the first JButton in c or its descendants, or null.
   */
  static JButton button(Component c) {
    if (c instanceof JButton) return (JButton) c;
    for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
      if (button(child) != null) return button(child);
    }
    return null;
  }

  @BeforeEach
  void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      String query = ex.getRequestURI().getQuery();
      // Every launch URL carries a query, since getQuery returns null without one; a query
      // containing "fail" adds the fail property.
      byte[] body = ("partnerId=remote\napp.startClass=remote.Main\n" + (query.contains("fail") ? "fail=Down for maintenance\n" : "")).getBytes();
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
    host = "http://127.0.0.1:" + server.getAddress().getPort();
    Files.createDirectories(install.resolve("app"));
    Files.writeString(install.resolve("app/app.properties"), "app.proxycheck.url=" + host + "/check\n"
        + "app.JDialogError.ErrorMessageHtmlWrapper.moreInfoUrl=" + host + "/help\n");
  }

  @AfterEach
  void stop() {
    server.stop(0);
  }

  String launch(String arg) throws Exception {
    // Uses the same JVM and class path as the test, with user.home set to the temporary directory
    // the test prepared.
    return LauncherTest.runChild(new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "-Duser.home=" + install, "-Dsom.exe.path=" + install.resolve("exe"),
        RemoteLaunchPropertiesTest.class.getName(), arg), install);
  }

  @Test
  void remotePropertiesAreLoadedIntoTheAppProperties() throws Exception {
    String out = launch("screen-recorder-launcher://" + host.substring(7) + "/props?a=1");
    // The output starts with a number and a newline, here the partnerFail ordinal, and the remote
    // startClass is not kept.
    assertTrue(out.startsWith(UpdateResult.partnerFail.ordinal() + "\n"), out);
    assertTrue(out.contains("Failed to verify partner."), out);
    assertTrue(out.contains("START CLASS null"), out);
  }

  @Test
  void failPropertyShowsTheErrorDialogWhoseMoreInfoOpensTheUrl() throws Exception {
    String out = launch("screen-recorder-launcher://" + host.substring(7) + "/props?fail=1");
    assertTrue(out.contains("Request reported failure: Down for maintenance"), out);
    assertTrue(out.startsWith("0\n") && out.contains("CLICKED More info"), out);
    // Marking the URL as opened just before the click makes this click a rapid repeat, which the
    // output reports with "rapidly".
    assertTrue(out.contains("rapidly"), out);
    assertFalse(out.contains("Exception"), out);
  }

  @Test
  void unreachableHostShowsTheRequestError() throws Exception {
    // Stopping the server first makes the property request fail.
    server.stop(0);
    String out = launch("screen-recorder-launcher://" + host.substring(7) + "/props?a=1");
    assertTrue(out.contains("Failed while requesting args.") && out.contains("<b>requestProps</b>"), out);
    assertTrue(out.startsWith("0\n") && out.contains("CLICKED More info"), out);
  }
}
