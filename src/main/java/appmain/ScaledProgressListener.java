/*
 * Turns one jar's 0–100 progress into overall download progress for a wrapped listener.
 */
package appmain;

class ScaledProgressListener implements ProgressConsumer {
    int lastPercent;
    final int offset;
    final int total;
    final ProgressConsumer delegate;

    ScaledProgressListener(int offset, int total, ProgressConsumer delegate) {
        this.offset = offset;
        this.total = total;
        this.delegate = delegate;
        this.lastPercent = -1;
    }

    @Override
    public void updateProgress(int newPercent) {
        // With offset 200 and total 300, an input of 50 gives 250*100/300 = 83.
        int totalPercent = (this.offset + newPercent) * 100 / this.total;
        // Only changed values are forwarded; lastPercent starts at -1, so the first computed value
        // is passed on.
        if (this.lastPercent != totalPercent) {
            this.delegate.updateProgress(this.lastPercent = totalPercent);
        }
    }
}
