package appmain;

import com.screencastomatic.app.MainClass;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;
import javax.swing.text.JTextComponent;

/**
 * Child JVM for LauncherTest: sets what Launcher.main sets before the licence check (launch mode,
 * app properties, launch args, PartnerId, TmpDirs), then runs the launcher's own next step,
 * startWithRecovery, and prints the text of the app's window.
 */
public class LaunchBehindCheck {
  public static void main(String[] args) throws Exception {
    // Only a first argument equal to "tray", in any case, selects tray mode; any other first
    // argument, or none, runs as "app".
    String launchMode = args.length > 0 && args[0].equalsIgnoreCase("tray") ? "tray" : "app";
    // args is reassigned, so startWithRecovery gets the normalized args and not the raw ones.
    args = beforeCheck(launchMode, args);
    MainClass app = (MainClass) step("startWithRecovery", args);
    if (launchMode.equals("tray")) {
      Thread.sleep(3000); // outlasts the one-second delayed exit of a cancelled update
    }
    // An empty task waits for the events already queued, so windows posted by the started app are
    // shown before the next pass reads the frames.
    EventQueue.invokeAndWait(() -> { });
    EventQueue.invokeAndWait(() -> {
      for (Frame frame : Frame.getFrames()) {
        if (frame.isVisible()) {
          System.out.println("WINDOW " + frame.getTitle() + ": " + text(frame));
        }
      }
    });
    // Exits 1 when startWithRecovery returned null and 0 otherwise; the test matches the leading
    // "0\n" of the output.
    System.exit(app == null ? 1 : 0);
  }

  /** Sets what Launcher.main sets before the licence check; returns the normalized args. */
  static String[] beforeCheck(String launchMode, String[] args) throws Exception {
    Field mode = Launcher.class.getDeclaredField("launchMode");
    mode.setAccessible(true);
    mode.set(null, launchMode);
    Log.setPrefix(launchMode);
    Launcher.appProperties = (Properties) step("loadAppProperties", args);
    // Launcher.launchArgs and the returned args are the same normalized array.
    Launcher.launchArgs = args = (String[]) step("normalizeArgs", args);
    PartnerId.setPartnerId(new PartnerInfo(Launcher.appProperties).getId());
    TmpDirs.initTmpDirs(AppDataDir.defaultInstance());
    return args;
  }

  /**
   * Calls a private static Launcher method taking String[]. The cast to Object passes the array as
   * the single argument instead of spreading it as varargs.
   */
  static Object step(String name, String[] args) throws Exception {
    Method method = Launcher.class.getDeclaredMethod(name, String[].class);
    method.setAccessible(true);
    return method.invoke(null, (Object) args);
  }

  static String text(Component c) {
    // Newlines become spaces so each window's text prints on one line for the test's contains
    // checks.
    String text = c instanceof JTextComponent ? ((JTextComponent) c).getText().replace('\n', ' ') : "";
    for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
      text += text(child);
    }
    return text;
  }
}
