/*
 * Fixed set of commands related to the tray; each constant's text form is its declared name.
 */
package appmain;

public enum TrayCommand {
  open,
  recordings,
  recorder,
  checkupdate,
  exit,
  openNotVisible,
  areYouAlive,
  app,
  appOnly,
  takeScreenshot,
  takeScreenshotAskIfReady,
  takeFullScreenScreenshotImmediately,
  dismissTrayUiIfShowing,
  macBundleOverride,
  openSilentInstallFiles,
}
