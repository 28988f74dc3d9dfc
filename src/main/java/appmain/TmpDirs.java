/*
 * Holds two process-wide AppDataDir values. initTmpDirs sets the user directory once, together
 * with its screenshots and videos subfolder paths. It sets the app directory to the launcher data
 * directory when that exists, and otherwise to the same user directory. Both getters throw
 * IllegalStateException until initTmpDirs has run.
 */
package appmain;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

public class TmpDirs {
  private static AppDataDir userTmpDir, appTmpDir;
  private static final HashMap folderPaths = new HashMap();

  public static AppDataDir getAppTmpDir() {
    if (appTmpDir == null) {
      throw new IllegalStateException("No TmpDir set for App!");
    }

    return appTmpDir;
  }

  public static AppDataDir getUserTmpDir() {
    if (userTmpDir == null) {
      throw new IllegalStateException("No TmpDir set for User!");
    }

    return userTmpDir;
  }

  public static void initTmpDirs(AppDataDir tmpDir) {

    // A second call with the same path is a no-op; a call with a different path throws. Equality
    // is decided by comparing getDirPath values.
    if (TmpDirs.userTmpDir != null && !TmpDirs.userTmpDir.getDirPath().equals(tmpDir.getDirPath())) {
      throw new IllegalStateException("AppTmpDir Already Set!");
    }

    if (TmpDirs.userTmpDir != null) {
      return;
    }

    TmpDirs.userTmpDir = tmpDir;
    Log.log(TmpDirs.userTmpDir.getDirPath());
    Log.log("AppTmpDir set for user files: " + TmpDirs.userTmpDir.getDirPath());

    String userDirPath = TmpDirs.userTmpDir.getDir().toString();
    folderPaths.put(FileCategory.Screenshots, Paths.get(userDirPath, "screenshots"));
    folderPaths.put(FileCategory.Videos, Paths.get(userDirPath, "videos"));
    // Decides whether app files go to a shared data directory or stay in the user directory.
    appTmpDir = Files.exists(AppLauncher.getDataDirectory()) ? new AppDataDir(AppLauncher.getDataDirectory().toString()) : TmpDirs.userTmpDir;
    // The reference comparison is true only in the fallback case, where both fields hold the same
    // object.
    if (appTmpDir != TmpDirs.userTmpDir) {
      Log.log("AppTmpDir setting share folder for app files: " + appTmpDir.getDirPath());
    }
  }

  public static File getFile(String name) {
    // Goes through getUserTmpDir, so it throws before initialization; the ".ms" suffix is added to
    // the given name.
    return getUserTmpDir().fileWithSuffix(name, ".ms");
  }
}
