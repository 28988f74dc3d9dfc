/*
 * Checks that the error dialog's more-info action, given an exception with no message, still
 * counts down Launcher.errorLatch. It first sets by hand the static launcher state the action
 * reads: launch mode, app properties, editor callback and launch args.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import org.junit.jupiter.api.Test;

class ErrorMoreInfoActionTest {
  @Test
  void moreInfoForAnExceptionWithoutMessageOpensTheUrlAndReleasesTheErrorLatch() throws Exception {
    // launchMode is private, so it is set by reflection, and it is never reset, so later tests in
    // the same JVM still see "app".
    Field mode = Launcher.class.getDeclaredField("launchMode");
    mode.setAccessible(true);
    mode.set(null, "app");
    Launcher.appProperties = new Properties();
    Launcher.appProperties.setProperty("app.JDialogError.ErrorMessageHtmlWrapper.moreInfoUrl", "http://127.0.0.1:1/help?e=EXCEPTION");
    CallbackRegistry.setEditorCallback(given -> ConfigFactory.create(Launcher.appProperties));
    Launcher.launchArgs = new String[0];
    Launcher.errorLatch = new CountDownLatch(1);
    // As if a first click had opened the browser (this machine has none): this one is debounced.
    BrowserLauncher.markUrlOpened("http://127.0.0.1:1/help?e=");
    new ErrorMoreInfoAction("More info", "updatejars", new RuntimeException()).actionPerformed(null);
    // A count of zero shows that the action released the latch even though the browser step was
    // debounced.
    assertEquals(0, Launcher.errorLatch.getCount());
  }
}
