/*
 * Static holder for application flags, bound values and string lookups. getAppProperty looks up
 * keys in the "app" section of propertyInterface when it is set, and otherwise logs a warning and
 * falls back to the given default.
 */
package appmain;

import java.util.Collection;
import java.util.HashSet;

public class AppFlags {
  private static boolean debugEnabled;
  private static ConfigSource propertyInterface;
  private static Collection entries = new HashSet();
  /**
   * Starts as false under the name "isRecording".
   */
  public static final BoundValue recordingProperty = new PropertyValue("isRecording", false);
  public static final BoundValue stockImageRequesterProperty = new PropertyValue("stockImageRequester", null);
  public static final BoundValue recentListEntryProperty = new PropertyValue("recentListEntryForRecordingFactory", null);

  public static void setDebugGuiInspector(boolean onOff) {
    debugEnabled = onOff;
  }

  public static boolean isDebugGuiInspector() {
    // Reads the system property on every call and returns true only for "true" in any case.
    return "true".equalsIgnoreCase(System.getProperty("debug.gui-inspector"));
  }

  public static String getNewWindowText() {
    // Before propertyInterface is set, this returns "(Opens in new window)".
    return getAppProperty("newWindow.text", "(Opens in new window)");
  }

  private static String getAppProperty(String key, String defaultValue) {
    if (propertyInterface == null) {
      Log.logf(
          "App property used before propertyInterface is set! (name:%s defaultValue:%s)"
          , key
          , defaultValue
      );
      return defaultValue;
    } else {
      return propertyInterface.getOrDefault("app", key, defaultValue);
    }
  }
}
