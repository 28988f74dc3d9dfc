/*
 * Starts an external process inside the constructor and sets up background threads around it. The
 * command comes either as ready-made parts or as one string split on whitespace, with quote
 * marking spaces that must survive the split. Unless the error stream is kept for the caller, an
 * ErrorStreamRedirector reads it through readOutput. A ProcessMonitor is started in every case and
 * calls closeStreams after exit. silent suppresses this class's own info logging, while verbose
 * controls logging of output lines.
 */
package appmain;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class ProcessRunner {
    private String[] commandParts;
    private String command;
    private String[] env;
    private File dir;    
    private boolean verbose;
    private boolean keepErrorStream;
    @SuppressWarnings("WeakerAccess") boolean silent;
    private Callback outputHandler;
    Process process;
    private List ignoredLines;
    Runnable exitHandler;

    /**
     * Prepares a value to stay one argument inside a command string: each whitespace character
     * becomes a marker that execute turns back into a space after splitting. So "a b" becomes
     * "a-!SPACE!-b", and a tab also comes back as a plain space. On Windows the value is first
     * wrapped in double quotes. Null is returned as is.
     */
    public static String quote(String val) {
        if (null == val) {
            return val;
        }
        if (OperatingSystem.isWindows()) {
            val = "\"" + val + "\"";
        }
        return val.replaceAll("\\s", "-!SPACE!-");
    }

    public ProcessRunner(String command, File dir, boolean verbose) throws IOException {
        this(command, dir, verbose, false);
    }

    public ProcessRunner(String cmd, File dir, boolean verbose, boolean keepErrorStream) throws IOException {
        this(cmd, dir, verbose, keepErrorStream, false);
    }

    public ProcessRunner(String cmd, File dir, boolean verbose, boolean keepErrorStream, boolean silent) throws IOException {
        this(null, cmd, null, dir, verbose, keepErrorStream, silent);
    }

    /**
     * Non-null commandParts are run as given, otherwise command is split. env and dir go to
     * Runtime.exec, where null means this JVM's environment or working directory. Every field is
     * set before execute, which starts the process and the threads that read these fields.
     */
    @SuppressWarnings("WeakerAccess")
    public ProcessRunner(String[] commandParts, String command, String[] env, File dir, boolean verbose, boolean keepErrorStream, boolean silent) throws IOException {
        ignoredLines = new ArrayList();
        this.commandParts = commandParts;
        this.command = command;
        this.env = env;
        this.dir = dir;
        this.verbose = verbose;
        this.keepErrorStream = keepErrorStream;
        this.silent = silent;
        execute();
    }

    /**
     * Name used only in log lines: the first of commandParts when it has any, else the command
     * string, else an empty string.
     */
    String getExecutable() {
        String executable = command;
        if (null != commandParts) {
            if (commandParts.length > 0) {
                executable = commandParts[0];
            }
        }
        if (null == executable) {
            executable = "";
        }
        return executable;
    }

    private void execute() throws IOException {
        long startTime = System.currentTimeMillis();
        if (!silent) {
            Log.info("Running command: " + getExecutable());
        }
        String[] realCommandParts = commandParts;
        // Splits on StringTokenizer's default whitespace delimiters and restores quote's markers,
        // e.g. "ls my-!SPACE!-dir" gives [ls, my dir].
        if (null == realCommandParts) {
            StringTokenizer st = new StringTokenizer(command);
            realCommandParts = new String[st.countTokens()];
            int count = 0;
            while (st.hasMoreTokens()) {
                String currentPart = st.nextToken();
                currentPart = currentPart.replace("-!SPACE!-", " ");
                realCommandParts[count] = currentPart;
                count++;
            }
        }
        if (!silent) {
            Log.info("Command parts: "+ Arrays.toString(realCommandParts) + " (len: " + realCommandParts.length + ")");
        }
        // If the program cannot be started the IOException leaves the constructor before any
        // thread is started.
        process = Runtime.getRuntime().exec(realCommandParts, env, dir);
        if (!keepErrorStream) {
            ThreadUtils.startThreadWithContext("RunExeErrorReader", new ErrorStreamRedirector(this, startTime));
        }
        ThreadUtils.startThreadWithContext("RunExeCheckIsKilled", new ProcessMonitor(this));
    }

    /**
     * Closes the process's stdin, stdout and, unless it is kept for the caller, stderr. Each
     * failure is logged on its own, so one failure does not skip the rest.
     */
    @SuppressWarnings("WeakerAccess")
    void closeStreams() {
        if (!silent) {
            Log.info("Closing process streams");
        }
        try {
            process.getOutputStream().close();
        }
        catch (IOException e) {
            Log.error("Failed to close process output stream", e);
        }
        try {
            process.getInputStream().close();
        }
        catch (IOException e) {
            Log.error("Failed to close process input stream", e);
        }
        if (!keepErrorStream) {
            try {
                process.getErrorStream().close();
            }
            catch (IOException e) {
                Log.error("Failed to close process error stream", e);
            }
        }
    }

    /**
     * Reads until end of stream. Each line goes to outputHandler when set, but is logged only when
     * verbose and not matched by isIgnored. An IOException ends reading silently, and the readers
     * are closed on exit.
     */
    void readOutput(InputStream inputStream) {
        try (InputStreamReader ir = new InputStreamReader(inputStream);
             BufferedReader br = new BufferedReader(ir)) {
            while (true) {
                String str = br.readLine();
                if (str == null) {
                    break;
                }
                if (outputHandler != null) {
                    outputHandler.run(str);
                }
                if (verbose && !isIgnored(str)) {
                    Log.info(str);
                }
            }
        }
        catch (IOException ignore) {
        }
    }

    /**
     * Substring match: an entry "warn" suppresses any line containing it, and an empty list
     * ignores nothing.
     */
    private boolean isIgnored(String str) {
        for (Object ignore1 : ignoredLines) {
            String ignore = (String) ignore1;
            if (str.contains(ignore)) {
                return true;
            }
        }
        return false;
    }
}
