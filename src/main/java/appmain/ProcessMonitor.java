/*
 * Polls a ProcessRunner's process until it has exited, then logs, runs the runner's exit handler
 * if set and closes its streams. Any other exception is logged and ends polling without that
 * cleanup.
 */
package appmain;

class ProcessMonitor implements Runnable {
    final ProcessRunner process;

    ProcessMonitor(ProcessRunner process) {
        this.process = process;
    }

    @Override
    public void run() {
        for (;;) {
            try {
                // exitValue throws IllegalThreadStateException while the process still runs, which
                // leads to the retry after ThreadUtils.sleepLogged(1000L).
                process.process.exitValue();
                if (! process.silent) {
                    Log.info("Subprocess dead so closing: " + process.getExecutable());
                }
                if (process.exitHandler != null) {
                    process.exitHandler.run();
                }
                process.closeStreams();
                return;
            } catch (IllegalThreadStateException ignore) {
                ThreadUtils.sleepLogged(1000L);
            } catch (Exception e) {
                Log.error("Failed while monitoring if process is alive.", e);
                return;
            }
        }
    }
}
