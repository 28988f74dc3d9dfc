/*
 * Waits up to 30 seconds, counted from construction, for an AWT image to report both its width and
 * height. The constructor registers this observer by querying any unknown size and records sizes
 * already known. imageUpdate accumulates flags and wakes waiters once both sizes, an error or an
 * abort arrive, and awaitDimensions blocks on the same monitor.
 */
package appmain;

import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.concurrent.TimeoutException;

class DimensionObserver implements ImageObserver {
    private long startTime;
    private int flags;

    DimensionObserver(Image image) {
        startTime = System.currentTimeMillis();
        // Holding the monitor makes an imageUpdate from the loading thread wait until the initial
        // flags are recorded.
        synchronized (this) {
            if (image.getWidth(null) == -1) image.getWidth(this);
            if (image.getHeight(null) == -1) image.getHeight(this);
            if (image.getWidth(null) != -1) flags |= WIDTH;
            if (image.getHeight(null) != -1) flags |= HEIGHT;
        }
    }

    @Override
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        synchronized (this) {
            flags |= infoflags;

            if (((flags & ERROR) != 0) || (flags & ABORT) != 0 || ((flags & WIDTH) != 0 && (flags & HEIGHT) != 0)) {
                notifyAll();
                // Returning false tells the image that this observer needs no further updates.
                return false;
            }
        }
        return true;
    } // imageUpdate

    synchronized boolean awaitDimensions() throws TimeoutException {
        while (!(((flags & WIDTH) != 0) && (flags & HEIGHT) != 0)) {
            if (((flags & ERROR) != 0) || (flags & ABORT) != 0) return false;

            // The deadline runs from construction, not from this call; for example, if 12 seconds
            // have passed, the wait is at most 18000 ms.
            long waitTime = 30000 - (System.currentTimeMillis() - startTime);
            if (waitTime <= 0) throw new TimeoutException();

            try {
                // An interrupt is ignored; the loop rechecks the flags and the remaining time.
                wait(waitTime);
            } catch (InterruptedException e) {
            }
        }

        return true;
    }
}
