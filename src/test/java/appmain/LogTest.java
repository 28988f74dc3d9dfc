/*
 * Logs one line at each level plus one printed straight to System.err, then reads Log's file and
 * checks each line's timestamp, level tag, thread tag and the exception text. System.out and
 * System.err are saved first and restored in finally, since stderr text is expected to end up in
 * the log file.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class LogTest {

  @Test
  void writesAFormattedLineForEachLevelAndCapturesStandardError() throws Exception {
    PrintStream out = System.out;
    PrintStream err = System.err;
    try {
      Log.setPrefix("logtest-" + ProcessHandle.current().pid());
      Log.debug("a debug line");
      Log.info("an info line");
      Log.warn("a warn line");
      Log.error("an error line", new IllegalStateException("the cause"));
      System.err.println("text written to stderr");
      // Flushes so every line is in the file before it is read.
      Log.flush();
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    String log = Files.readString(Log.getLogFile());
    String stamp = "\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d ";
    for (String line : new String[] {"FINE T\\d{4}: a debug line", "INFO T\\d{4}: an info line",
        "WARN T\\d{4}: a warn line", "SEVE T\\d{4}: an error line", "SEVE T\\d{4}: text written to stderr",
        "INFO T\\d{4}: System.err successfully writing to log."}) {
      assertTrue(log.matches("(?s).*" + stamp + line + "\\R.*"), line + " missing in:\n" + log);
    }
    assertTrue(log.contains("java.lang.IllegalStateException: the cause"));
    Files.deleteIfExists(Log.getLogFile());
  }
}
