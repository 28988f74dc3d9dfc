/*
 * Runs launcher jobs in child JVMs against a local update server and an install folder under
 * stubs/, checking each child's exit code and log output. startUpdateServer picks a free loopback
 * port, fills a temp folder with fill.sh, and serves it with Python's http.server. run() writes a
 * som.properties that points version checks at that port into a per-test home folder, then starts
 * java with that home and the test classes. runChild returns the exit code, a newline and the log,
 * so tests check startsWith("0\n") and contains(...).
 */
package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Launcher jobs in child JVMs, against the stand-in install folder and update server in stubs/. */
class LauncherTest {
  static final Path EXE = Path.of("stubs/install/StandInLauncher").toAbsolutePath();
  static final String ARG = "screen-recorder-launcher://?from=test";
  /**
   * Set once before any test and read by every run() and assertion that builds a URL.
   */
  static int port;
  static Process server;
  @TempDir static Path www;
  /**
   * A fresh home per test, so installed versions and version files never carry over from one test
   * to the next.
   */
  @TempDir Path home;

  @BeforeAll
  static void startUpdateServer() throws Exception {
    // Binding port 0 yields a free port, which is closed again before the server binds it.
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = free.getLocalPort();
    }
    Process fill = new ProcessBuilder("stubs/update-server/fill.sh", www.toString(), "" + port).inheritIO().start();
    assertEquals(0, fill.waitFor());
    server = new ProcessBuilder("python3", "-m", "http.server", "" + port, "--bind", "127.0.0.1", "--directory", www.toString())
        .redirectErrorStream(true).redirectOutput(www.resolve("server.log").toFile()).start();
    // Polls about every 100 ms until the server accepts a connection, rethrowing the failure after
    // the 52nd attempt (i = 51).
    for (int i = 0; ; i++) {
      try (Socket s = new Socket("127.0.0.1", port)) {
        break;
      } catch (Exception e) {
        if (i > 50) throw e;
        Thread.sleep(100);
      }
    }
  }

  @AfterAll
  static void stopUpdateServer() {
    server.destroy();
  }

  /** Runs main class in a child JVM with the stand-in install folder; returns exit code + output. */
  String run(Path exe, String main, String... args) throws Exception {
    Files.writeString(home.resolve("som.properties"),
        "app.version.check.url=http://127.0.0.1:" + port + "/version.txt?current=CURRENT_VERSION\n"
        + "tray.version.check.url=http://127.0.0.1:" + port + "/version.txt?current=CURRENT_VERSION\n");
    // The child uses the same class-path folder as Launcher with DynamicURLClassLoader as its
    // system class loader, and gets this JVM's tmpdir so tray.log lands where the tray test reads
    // it.
    List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-Djava.system.class.loader=DynamicURLClassLoader", "-Duser.home=" + home,
        "-Djava.io.tmpdir=" + System.getProperty("java.io.tmpdir"), "-cp",
        Path.of(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString()));
    // A null exe leaves som.exe.path unset, which the properties-fail test relies on.
    if (exe != null) cmd.add("-Dsom.exe.path=" + exe);
    cmd.add(main);
    cmd.addAll(List.of(args));
    return runChild(new ProcessBuilder(cmd)
        .directory(Path.of(LauncherTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toFile()), home);
  }

  /** Runs the child JVM with PROGRAMDATA at home and its output in a log there; returns exit code + output. */
  static String runChild(ProcessBuilder builder, Path home) throws Exception {
    builder.environment().put("PROGRAMDATA", home.toString());
    // Output goes to a file in home rather than a pipe, so the child never stalls on an unread
    // pipe and the log survives for failure messages.
    Path log = Files.createTempFile(home, "child", ".log");
    Process process = builder.redirectErrorStream(true).redirectOutput(log.toFile()).start();
    boolean ended = process.waitFor(60, TimeUnit.SECONDS);
    // Kills a child that overran 60 seconds, and the assert then fails with its log; exitValue is
    // only reached for a child that ended.
    process.destroyForcibly();
    assertTrue(ended, Files.readString(log));
    return process.exitValue() + "\n" + Files.readString(log);
  }

  String launch(String arg) throws Exception {
    return run(EXE, LaunchBehindCheck.class.getName(), arg);
  }

  Path versionDir() {
    return home.resolve(".standin-v3").resolve("v1.0.0");
  }

  @Test
  void noVersionDownloadsWithUpdatingWindowThenStartsApp() throws Exception {
    String out = launch(ARG);
    assertTrue(out.startsWith("0\n"), out);
    assertTrue(out.contains("SHOWING the UPDATING window"), out);
    assertTrue(out.contains("Downloading jar: http://127.0.0.1:" + port + "/standin-app.jar"), out);
    assertTrue(out.contains("Stand-in app login for partner standin"), out);
    assertTrue(out.contains("WINDOW Stand-in app: Started with args: " + ARG), out);
    // The version file records the downloaded version, 1.0.0.
    assertEquals("1.0.0", Files.readString(home.resolve(".standin-v3/version-x64.txt")));
    assertTrue(Files.isRegularFile(versionDir().resolve("standin-app.jar")));
    // An app launch must not load the tray jar.
    assertFalse(out.contains("Loading jar: " + versionDir().resolve("standin-tray.jar")), out);
  }

  @Test
  void trayLaunchLoadsOnlyTheTrayJarWithoutStartingUpWindowAndLogsToTrayLog() throws Exception {
    String out = launch("tray");
    assertTrue(out.startsWith("0\n"), out);
    assertTrue(out.contains("Downloading jar: http://127.0.0.1:" + port + "/standin-tray.jar"), out);
    assertTrue(out.contains("Loading jar: " + versionDir().resolve("standin-tray.jar")), out);
    assertFalse(out.contains("Loading jar: " + versionDir().resolve("standin-app.jar")), out);
    assertTrue(out.contains("NOT going to show the \"Starting Up...\" window") && !out.contains("STARTING UP window"), out);
    assertTrue(out.contains("WINDOW Stand-in app: Started with args: tray"), out);
    assertFalse(out.contains("Closing update jar window"), out);
    // LaunchBehindCheck sets the log prefix to the launch mode, so this launch logs to tray.log in
    // tmpdir, which must name the version folder.
    assertTrue(Files.readString(Path.of(System.getProperty("java.io.tmpdir"), "tray.log")).contains(versionDir().toString()));
  }

  @Test
  void installedVersionStartsWithoutDownload() throws Exception {
    launch(ARG);
    // The added &run=2 makes the second launch's args differ, so the window text proves it came
    // from this launch.
    String out = launch(ARG + "&run=2");
    assertTrue(out.startsWith("0\n"), out);
    assertFalse(out.contains("Downloading jar"), out);
    assertFalse(out.contains("UPDATING window"), out);
    assertTrue(out.contains("WINDOW Stand-in app: Started with args: " + ARG + "&run=2"), out);
  }

  @Test
  void corruptJarIsDeletedAndDownloadedAgain() throws Exception {
    launch(ARG);
    // Overwriting the jar with text makes the next launch find it isn't a zip.
    Files.writeString(versionDir().resolve("standin-app.jar"), "not a zip");
    String out = launch(ARG);
    assertTrue(out.startsWith("0\n"), out);
    assertTrue(out.contains("doesn't look like valid zip"), out);
    assertTrue(out.contains("Downloading jar"), out);
    assertTrue(out.contains("WINDOW Stand-in app: Started with args: " + ARG), out);
  }

  @Test
  void jarHostAndListLoadTheListedJarsWithoutVersion() throws Exception {
    String arg = "screen-recorder-launcher://?jh=127.0.0.1:" + port + "&jl=standin-app.jar";
    String out = launch(arg);
    assertTrue(out.startsWith("0\n"), out);
    assertTrue(out.contains("Downloading jar: http://127.0.0.1:" + port + "/standin-app.jar"), out);
    assertTrue(out.contains("WINDOW Stand-in app: Started with args: " + arg), out);
    // With a jar host and list given, no version file is written.
    assertFalse(Files.exists(home.resolve(".standin-v3/version-x64.txt")));
  }

  @Test
  void laterLaunchHandsItsArgsToTheStartedInstanceAndExitsZero() throws Exception {
    int serve;
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      serve = free.getLocalPort();
    }
    String main = HandOverBehindCheck.class.getName();
    // The first child starts the app and serves on that port; it runs on another thread because it
    // only ends after receiving args.
    CompletableFuture<String> first = CompletableFuture.supplyAsync(() -> {
      try {
        return run(EXE, main, "" + serve, ARG);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    // Waits until the first child accepts connections; if that child ends first, the assert fails
    // showing its output.
    while (true) {
      try (Socket s = new Socket("127.0.0.1", serve)) {
        break;
      } catch (Exception e) {
        assertFalse(first.isDone(), () -> first.join());
        Thread.sleep(100);
      }
    }
    String second = run(EXE, main, "" + serve, ARG + "&run=2");
    // The later launch exits 0, reports it handed over its args, and shows no window.
    assertTrue(second.startsWith("0\n") && second.contains("took the args") && !second.contains("WINDOW"), second);
    String out = first.get(60, TimeUnit.SECONDS);
    assertTrue(out.contains("Got args: " + ARG + "&run=2"), out);
  }

  @Test
  void newerVersionInInstallFolderIsCopiedInsteadOfDownloaded() throws Exception {
    Path install = home.resolve("install");
    Files.createDirectories(install.resolve("app"));
    Files.createDirectories(install.resolve("v2.0.0"));
    Files.copy(EXE.resolveSibling("app/app.properties"), install.resolve("app/app.properties"));
    Files.copy(www.resolve("standin-app.jar"), install.resolve("v2.0.0/standin-app.jar"));
    // This install folder holds a v2.0.0 jar newer than the served 1.0.0, so the launch copies it
    // and records 2.0.0.
    String out = run(install.resolve("StandInLauncher"), LaunchBehindCheck.class.getName(), ARG);
    assertTrue(out.startsWith("0\n"), out);
    assertFalse(out.contains("Downloading jar"), out);
    assertTrue(out.contains("WINDOW Stand-in app: Started with args: " + ARG), out);
    assertEquals("2.0.0", Files.readString(home.resolve(".standin-v3/version-x64.txt")));
  }

  @Test
  void runWithoutPropertiesExitsPropertiesFail() throws Exception {
    // Without som.exe.path the exit code must equal propertiesFail's ordinal, so this depends on
    // UpdateResult's declaration order.
    assertTrue(run(null, "ScreenRecorderLauncher").startsWith(UpdateResult.propertiesFail.ordinal() + "\n"));
  }

  /** Runs the main class with a launch URL whose run lock the test holds: the launch must exit runLock. */
  void assertExitsOnHeldRunLock(String main) throws Exception {
    // A nanoTime key gives each call a lock name that nothing else holds.
    String key = "t" + System.nanoTime();
    RunLock held = RunLock.create("screen_recorder_launcher_lock_" + key);
    assertTrue(held.tryLock());
    try {
      String out = run(EXE, main, "screen-recorder-launcher://?rl=" + key);
      assertTrue(out.startsWith(UpdateResult.runLock.ordinal() + "\n"), out);
    } finally {
      // Released in finally so a failed assert doesn't leave the lock held for later tests.
      held.release();
    }
  }

  @Test
  void heldRunLockExitsRunLock() throws Exception {
    assertExitsOnHeldRunLock("ScreenRecorderLauncher");
  }

  @Test
  void urlFromTheMacOpenUrlHandlerRunsTheLaunchForThatUrl() throws Exception {
    // ReceiveOpenUrl's main must reach the same run-lock check for the URL it is given.
    assertExitsOnHeldRunLock(ReceiveOpenUrl.class.getName());
  }

  @Test
  void mainEndsAtLicenceCheck() throws Exception {
    String out = run(EXE, "ScreenRecorderLauncher");
    // Through the real entry point the launch stops at the licence check, exiting with partnerFail
    // and logging the failure.
    assertTrue(out.startsWith(UpdateResult.partnerFail.ordinal() + "\n"), out);
    assertTrue(out.contains("Failed to verify partner."), out);
  }

  @Test
  void teamSettingsGiveTheDefaultUrlAndAddOnlyMissingParams() throws Exception {
    // Sets Launcher.appProperties in this JVM, since normalizeArgs is called here directly and
    // reads it.
    Launcher.appProperties = new Properties();
    Launcher.appProperties.setProperty("team.defaultLaunchUrl", "screen-recorder-launcher://?team=1");
    Launcher.appProperties.setProperty("team.addLaunchParams", "team=2&al=true");
    // With no args the default URL is used as it stands: al=true from addLaunchParams is not added
    // to it.
    assertEquals(List.of("screen-recorder-launcher://?team=1"),
        List.of((String[]) LaunchBehindCheck.step("normalizeArgs", new String[0])));
    // Given al=false, only the missing team=2 is added; the existing al keeps its value.
    assertEquals(List.of("screen-recorder-launcher://?al=false&team=2"),
        List.of((String[]) LaunchBehindCheck.step("normalizeArgs", new String[] {"screen-recorder-launcher://?al=false"})));
  }

  @Test
  void madeUpKeyOrPastExpiryDoesNotVerify() {
    Properties props = new Properties();
    props.setProperty("partnerId", "standin");
    props.setProperty("partnerKey", "made-up");
    // A far-future date, a past one and an unparseable one must all fail to verify, because the
    // key is made up.
    for (String expires : new String[] {"2999-01-01", "2000-01-01", "soon"}) {
      props.setProperty("partnerExpires", expires);
      assertFalse(new PartnerInfo(props).isVerified(), expires);
    }
  }
}
