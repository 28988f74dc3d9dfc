/*
 * Logs through one java.util.logging logger set to ALL. Until setPrefix runs it uses the default
 * parent handlers; afterwards it writes to an appending file in the temp directory and to a
 * console handler flushed per record. setPrefix also replaces System.out and System.err with
 * streams that pass through LogOutputStream around the original streams. The static helpers map to
 * INFO, FINE, WARNING and SEVERE.
 */
package appmain;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

/**
 * Static logging facade: java.util.logging with LogFormatter, to a log file named after the
 * prefix in java.io.tmpdir, with System.out and System.err routed through LogOutputStream.
 */
public class Log {
  private static final Logger logger = Logger.getLogger("appmain");
  /**
   * Names both the log file and the thread dump files; it is "app" until setPrefix changes it.
   */
  private static String prefix = "app";

  static {
    logger.setLevel(Level.ALL);
  }

  /**
   * Starts logging to "&lt;prefix&gt;.log" in java.io.tmpdir and routes the console streams to it.
   */
  public static synchronized void setPrefix(String prefix) {
    Log.prefix = prefix;
    try {
      // With append true, restarting with the same prefix adds to the existing file instead of
      // replacing it.
      FileHandler file = new FileHandler(getLogFile().toString(), true);
      file.setFormatter(new LogFormatter());
      file.setLevel(Level.ALL);
      // Captured before System.setOut and System.setErr below, so the console handler and the
      // LogOutputStreams write to the real console streams.
      PrintStream out = System.out;
      PrintStream err = System.err;
      // The console handler keeps the original stream, so what it writes is not logged again.
      Handler console = new StreamHandler(err, new LogFormatter()) {
        @Override
        public synchronized void publish(java.util.logging.LogRecord record) {
          super.publish(record);
          // Flushing after each record shows console output at once instead of waiting on the
          // StreamHandler buffer.
          flush();
        }
      };
      // Handlers from an earlier call are removed and closed, so calling setPrefix again switches
      // files instead of logging twice.
      for (Handler h : logger.getHandlers()) {
        logger.removeHandler(h);
        h.close();
      }
      // Keeps records away from the root logger's handlers, which would print each message a
      // second time.
      logger.setUseParentHandlers(false);
      logger.addHandler(file);
      logger.addHandler(console);
      System.setOut(new PrintStream(new LogOutputStream(out, false), true, "UTF-8"));
      System.setErr(new PrintStream(new LogOutputStream(err, true), true, "UTF-8"));
      System.err.println("System.err successfully writing to log.");
    } catch (IOException e) {
      // If the log file can't be opened, the earlier handlers stay in place, since they are
      // removed only after it is created.
      logger.log(Level.SEVERE, "Failed to start the log file", e);
    }
  }

  public static Path getLogFile() {
    return Paths.get(System.getProperty("java.io.tmpdir"), prefix + ".log");
  }

  public static void info(Object message) {
    logger.log(Level.INFO, String.valueOf(message));
  }

  public static void info(String pattern, Object... arguments) {
    info(String.format(pattern, arguments));
  }

  public static void infof(String pattern, Object... arguments) {
    info(String.format(pattern, arguments));
  }

  public static void log(Object message) {
    info(message);
  }

  public static void logf(String pattern, Object... arguments) {
    infof(pattern, arguments);
  }

  public static void debug(Object message) {
    logger.log(Level.FINE, String.valueOf(message));
  }

  public static void debugf(String pattern, Object... arguments) {
    debug(String.format(pattern, arguments));
  }

  public static void debugErrorf(Throwable exception, String pattern, Object... arguments) {
    logger.log(Level.FINE, String.format(pattern, arguments), exception);
  }

  public static void warn(Object message) {
    logger.log(Level.WARNING, String.valueOf(message));
  }

  public static void error(String message) {
    logger.log(Level.SEVERE, message);
  }

  public static void error(Throwable exception) {
    error("", exception);
  }

  public static void error(String message, Throwable exception) {
    logger.log(Level.SEVERE, message, exception);
  }

  public static void error(Throwable exception, String message) {
    error(message, exception);
  }

  public static void exception(Throwable exception) {
    error(exception);
  }

  public static void flush() {
    for (Handler h : logger.getHandlers()) {
      h.flush();
    }
  }

  /**
   * Writes the stack of every thread to a new file beside the log and returns it.
   */
  public static Path dumpAllThreads() throws IOException {
    StringBuilder dump = new StringBuilder();
    Thread.getAllStackTraces().forEach((thread, stack) -> dump.append(thread)
        .append(" (").append(thread.getState()).append(")\n")
        .append(ThreadUtils.formatStackTrace(stack)).append("\n\n"));
    // The millisecond time in the name keeps successive dumps apart; two in the same millisecond
    // share a name, and the later write replaces the earlier file.
    Path file = getLogFile().resolveSibling(prefix + "-threads-" + System.currentTimeMillis() + ".txt");
    Files.writeString(file, dump);
    info("Thread dump written to " + file);
    return file;
  }
}
