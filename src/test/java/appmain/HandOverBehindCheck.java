package appmain;

import java.awt.EventQueue;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * Child JVM for LauncherTest's hand-over job: with args[0] as the one command server port, sets what
 * Launcher.main sets before the licence check for the launch arg args[1], then runs the launcher's
 * own steps after it (startOrHandOver). A later launch hands its args to the running instance and
 * exits 0 there; the first starts the app, serves, and prints the app's window text once it got args.
 */
public class HandOverBehindCheck {
  public static void main(String[] a) throws Exception {
    AppConstants.altHotKeyCodes = new int[] {Integer.parseInt(a[0])};
    String[] args = {a[1]};
    Field mode = Launcher.class.getDeclaredField("launchMode");
    mode.setAccessible(true);
    mode.set(null, "app");
    Log.setPrefix("app");
    Launcher.appProperties = (Properties) LaunchBehindCheck.step("loadAppProperties", args);
    Launcher.launchArgs = args = (String[]) LaunchBehindCheck.step("normalizeArgs", args);
    PartnerId.setPartnerId(new PartnerInfo(Launcher.appProperties).getId());
    TmpDirs.initTmpDirs(AppDataDir.defaultInstance());
    LaunchBehindCheck.step("startOrHandOver", args);
    String[] text = {""};
    for (int i = 0; i < 300 && !text[0].contains("Got args:"); i++) {
      Thread.sleep(100);
      EventQueue.invokeAndWait(() -> {
        text[0] = "";
        for (Frame frame : Frame.getFrames()) {
          text[0] += frame.isVisible() ? LaunchBehindCheck.text(frame) : "";
        }
      });
    }
    System.out.println("WINDOW " + text[0]);
    System.exit(0);
  }
}
