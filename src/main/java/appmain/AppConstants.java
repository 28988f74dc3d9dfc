/*
 * Process-wide settings as public static fields, most of them fixed values and some read once from
 * system properties or the environment when the class initializes. These include frame sizes,
 * media timing, audio format, hot-key code lists and descriptive strings. Two helpers classify
 * launcher file names by prefix, and getTrayLaunchFinishedFile relies on TmpDirs having been
 * initialized first.
 */
package appmain;

import java.awt.Dimension;
import java.io.File;

import javax.sound.sampled.AudioFormat;

public class AppConstants {
  /**
   * True only when the property is present and equals "true" ignoring case; it is read once at
   * class initialization, so setting the property later has no effect.
   */
  public static boolean debugMode = System.getProperty("som.debug") != null && System.getProperty("som.debug").equalsIgnoreCase("true");
  public static boolean hideTooltips = System.getProperty("som.debug.tooltips.hide") != null && System.getProperty("som.debug.tooltips.hide").equalsIgnoreCase("true");
  public static boolean hideTooltipsOnMove = System.getProperty("som.debug.tooltips.hide.move") != null && System.getProperty("som.debug.tooltips.hide.move").equalsIgnoreCase("true");
  /**
   * True when the resource is found through AppConstants' own class loader.
   */
  public static boolean hasInstallSomJars = null != AppConstants.class.getClassLoader().getResource("InstallSomJars.txt");
  /**
   * 3600000 is promoted to long by 11L, giving 39,600,000 ms.
   */
  public static long elevenHoursMillis = 3600000 * 11L;
  public static Dimension maxCanvasSize = new Dimension(5000, 5000);
  public static String appDataFolderName = ".som";

  // 16:9 aspect ratios...
  public static Dimension size200x112 = new Dimension(200, 112);
  public static Dimension size960x540 = new Dimension(960, 540);
  public static Dimension size1280x720 = new Dimension(1280, 720);
  public static Dimension size1920x1080 = new Dimension(1920, 1080);
  public static Dimension size2560x1440 = new Dimension(2560, 1440);

  public static final Dimension defaultWindowSize = new Dimension(1280, 720);
  public static final Dimension smallThumbnailSize = new Dimension(320, 180);
  public static final Dimension size640x480 = new Dimension(640, 480);
  public static final Dimension size320x240 = new Dimension(320, 240);
  /**
   * Refers to the same Dimension instance as smallThumbnailSize, so a change made through either
   * name is seen by both.
   */
  public static final Dimension defaultThumbnailSize = smallThumbnailSize;

  public static String homeUrl = "https://vidaro.example";
  public static String websiteUrl = "https://vidaro.example";
  /**
   * 44100 Hz, 16-bit samples, one channel, signed, little-endian.
   */
  public static AudioFormat audioFormat = new AudioFormat(44100f, 16, 1, true, false);
  public static int frameRate = 25;
  /**
   * Computed once at initialization by integer division (1000 / 25 = 40 ms); later changes to
   * frameRate do not update it.
   */
  public static int frameIntervalMillis = 1000 / frameRate;
  public static float defaultSpeed = .5f;
  public static float defaultOpacity = .5f;
  public static float defaultScale = .7f;
  public static int maxFps = 30;
  public static int minFps = 15;
  public static int maxRecordingSeconds = 300;
  public static int preRollSeconds = 20;
  public static boolean enabledByDefault = true;
  public static String defaultProfileName = "Default";
  public static String systemInfo = "OS: " + OperatingSystem.getOsName() + ", Version: " + OperatingSystem.getOsVersion() + ", Arch: " + System.getProperty("os.arch") + ", Java: " + System.getProperty("java.version");
  public static String appName = "ScreencastOMatic";

  public static int[] hotKeyCodes = {64321, 62345, 52345, 58765, 53456};

  public static int[] altHotKeyCodes = {64322, 62346, 52346, 58766, 53457};

  /**
   * Throws IllegalStateException if TmpDirs.initTmpDirs has not run yet.
   */
  public static File getTrayLaunchFinishedFile() {
    return TmpDirs.getUserTmpDir().fileFor("AppHasFinishedTrayInitiatedLaunch");
  }

  public static boolean isLauncherName(final String name) {
    // Case-sensitive prefix test; a name starting with "screen-recorder-launcher-jre" also matches
    // here.
    return name.startsWith("screen-recorder-launcher") ||
           name.startsWith("screenpal-launcher");
  }

  public static boolean isLauncherJreName(final String name) {
    final String lowercase = name.toLowerCase();
    // Both sides are lowercased, so the match ignores case.
    return lowercase.startsWith("screen-recorder-launcher-jre".toLowerCase());
  }
}
