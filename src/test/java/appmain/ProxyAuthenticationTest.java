/*
 * Runs a local HTTP server as the proxy and checks that the installed proxy authenticator asks for
 * a login once, stores it, and lets a second authenticator reuse it. A background thread answers
 * the CredentialsDialog. The proxy answers /check with 200 and asks for no login. Any other
 * request needs Basic credentials for ann:secret and otherwise gets 407 with a Proxy-Authenticate
 * challenge.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class ProxyAuthenticationTest {
  /**
   * Always-on-top callback with no effect, as no app window exists here.
   */
  static final AlwaysOnTopCallback NO_FRAME = new AlwaysOnTopCallback() {
    public void disableAlwaysOnTop() { }
    public void enableAlwaysOnTop() { }
  };
  final AtomicInteger asked = new AtomicInteger();
  /**
   * Written on the event thread and read by the test thread, hence volatile.
   */
  volatile boolean laidOut;

  /** Answers each proxy login dialog with ann/secret, once it shows, after checking its layout. */
  void answerDialogs() {
    Thread t = new Thread(() -> {
      try {
        while (true) {
          for (Window w : Window.getWindows()) {
            if (w instanceof CredentialsDialog && w.isShowing()) {
              CredentialsDialog d = (CredentialsDialog) w;
              // Gives the dialog time to finish its layout before its positions are measured.
              Thread.sleep(300);
              SwingUtilities.invokeAndWait(() -> {
                // Laid out by GridLayoutManager: each field right of its 50-wide label, password below user name.
                laidOut = d.getUserNameField().getX() >= d.getUserNameLabel().getX() + 50
                    && d.getPasswordField().getLocationOnScreen().y >= d.getUserNameField().getLocationOnScreen().y + 19
                    && d.getUserNameField().getWidth() >= 150;
                asked.incrementAndGet();
                d.getUserNameField().setText("ann");
                d.getPasswordField().setText("secret");
                d.getRootPane().getDefaultButton().doClick();
              });
              // Waits for this dialog to close so it is not answered twice.
              while (d.isShowing())
                Thread.sleep(50);
            }
          }
          Thread.sleep(50);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    // Daemon, so the endless polling loop does not keep the JVM alive.
    t.setDaemon(true);
    t.start();
  }

  @Test
  void proxyLoginIsAskedOnceStoredAndReusedByTheNextRun() throws Exception {
    String good = "Basic " + Base64.getEncoder().encodeToString("ann:secret".getBytes());
    // Port 0 lets the system pick a free port.
    HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    proxy.createContext("/", ex -> {
      boolean check = ex.getRequestURI().getPath().equals("/check");
      boolean allowed = check || good.equals(ex.getRequestHeaders().getFirst("Proxy-Authorization"));
      byte[] body = (check ? "proxy needed" : allowed ? "proxied " + ex.getRequestURI() : "login").getBytes();
      if (!allowed)
        ex.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"test\"");
      ex.sendResponseHeaders(allowed ? 200 : 407, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    proxy.start();
    File store = new File(System.getProperty("java.io.tmpdir"), "som_pa.tmp");
    // Starts with no stored login, so the first download must ask.
    store.delete();
    String port = String.valueOf(proxy.getAddress().getPort());
    System.setProperty("som.proxycheck.url", "http://127.0.0.1:" + port + "/check");
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", port);
    try {
      ProxyCredentials.installProxyAuthenticator(new Properties(), NO_FRAME);
      answerDialogs();
      // A body starting with "proxied" shows that the request reached the proxy with the accepted
      // Proxy-Authorization header.
      assertEquals("proxied http://launcher.test/a", DownloadClient.downloadString("http://launcher.test/a"));
      assertEquals(1, asked.get());
      assertTrue(laidOut);
      // The user name is stored under the proxy host with "-u" appended.
      assertEquals("ann", new CredentialStore(store).get("127.0.0.1-u"));
      // The next run: a new authenticator finds the stored login and doesn't ask.
      ProxyCredentials.installProxyAuthenticator(new Properties(), NO_FRAME);
      assertEquals("proxied http://launcher.test/b", DownloadClient.downloadString("http://launcher.test/b"));
      assertEquals(1, asked.get());
    } finally {
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
      proxy.stop(0);
      store.delete();
    }
  }
}
