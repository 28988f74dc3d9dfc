package appmain;

import java.awt.EventQueue;
import java.awt.Frame;

/**
 * Child JVM for LauncherTest's hand-over job: with args[0] as the one command server port, sets what
 * Launcher.main sets before the licence check for the launch arg args[1], then runs the launcher's
 * own steps after it (startOrHandOver). A later launch hands its args to the running instance and
 * exits 0 there; the first starts the app, serves, and prints the app's window text once it got args.
 */
public class HandOverBehindCheck {
  public static void main(String[] a) throws Exception {
    // The one command server port for this child.
    AppConstants.altHotKeyCodes = new int[] {Integer.parseInt(a[0])};
    String[] args = LaunchBehindCheck.beforeCheck("app", new String[] {a[1]});
    LaunchBehindCheck.step("startOrHandOver", args);
    String[] text = {""};
    // Polls up to 300 times every 100 ms, about 30 s, until the app's window shows the args.
    for (int i = 0; i < 300 && !text[0].contains("Got args:"); i++) {
      Thread.sleep(100);
      // Frames are read on the event thread. The text is rebuilt each round from the visible
      // frames only.
      EventQueue.invokeAndWait(() -> {
        text[0] = "";
        for (Frame frame : Frame.getFrames()) {
          text[0] += frame.isVisible() ? LaunchBehindCheck.text(frame) : "";
        }
      });
    }
    System.out.println("WINDOW " + text[0]);
    // Exits explicitly, since live AWT threads would keep the JVM running.
    System.exit(0);
  }
}
