/*
 * Runs an external process and collects its exit code, standard output and standard error. Each
 * stream is drained on its own StreamReaderThread, so the process cannot block on a full pipe
 * while the caller waits. collect waits up to maxTime milliseconds for exit, then joins both
 * readers before packaging the results.
 */
package appmain;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ProcessResults
{
    int    code;
    String output;
    String error;

    public static ProcessResults run( String... commandLine ) throws IOException, TimeoutException {
        // Uses a limit of 30000 ms, that is 30 seconds.
        return run( new ProcessBuilder( commandLine ), 30000 );
    }

    public static ProcessResults run( ProcessBuilder pb, long maxTime )
            throws IOException, TimeoutException {
        return collect( pb.start(), maxTime );
    }

    public static ProcessResults collect( Process process, long maxTime )
            throws TimeoutException {
        int processCode;
        long startTime = System.currentTimeMillis();
        boolean interrupted = false;
        StreamReaderThread stdoutThread = new StreamReaderThread( process.getInputStream() );
        StreamReaderThread stderrThread = new StreamReaderThread( process.getErrorStream() );
        stdoutThread.start();
        stderrThread.start();
        while (true) {
            // Remaining time is recomputed on each pass, so an interrupt does not restart the
            // limit: with 30000 ms and an interrupt at 12000 ms, the next wait gets about 18000
            // ms.
            long elapsedTime = System.currentTimeMillis() - startTime;
            long timeRemaining = maxTime - elapsedTime;
            try {
                // waitFor reports an exited process as done even when no time is left.
                if (!process.waitFor( timeRemaining, TimeUnit.MILLISECONDS )) {
                    if (interrupted) Thread.currentThread().interrupt();
                    // The exception message is the stdout reader's output field, which is still
                    // null if that reader has not finished.
                    throw new TimeoutException( stdoutThread.output );
                }
                processCode = process.exitValue();
                // Joining both readers makes sure their output fields are completely written
                // before they are read.
                stdoutThread.join();
                stderrThread.join();
                break;
            }
            catch (InterruptedException x) {
                // Interrupts are remembered rather than thrown, and the thread's interrupt flag is
                // restored before returning or throwing.
                interrupted = true;
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
        return new ProcessResults( processCode, stdoutThread.output, stderrThread.output );
    }

    public ProcessResults( int code, String output, String error ) {
        this.code = code;
        this.output = output;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public String getOutput() {
        return output;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "ProcessResults[ code=" + getCode() + ", output=\"" + getOutput() + "\", error=\"" + getError() + "\"]";
    }
}
