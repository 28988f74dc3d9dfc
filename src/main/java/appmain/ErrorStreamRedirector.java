/*
 * Drains a running process's error stream on its own thread, passing each line through
 * ProcessRunner.readOutput, then logs how long that took unless the runner is silent.
 */
package appmain;

@SuppressWarnings("WeakerAccess")
class ErrorStreamRedirector implements Runnable {
    final long startTime;
    final ProcessRunner process;
    ErrorStreamRedirector(ProcessRunner process, long startTime) {
        super();
        this.process = process;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        process.readOutput(process.process.getErrorStream());
        if (! process.silent) {
            Log.info("Redirect thread exiting. (duration: " + (System.currentTimeMillis() - startTime) + "ms)");
        }
    }
}
