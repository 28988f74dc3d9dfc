package appmain;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;

/**
 * Requests focus for each candidate in order, moving on when a request does not take.
 */
class DeferredFocusRequest implements Runnable {
    final Iterator<Component> candidates;

    DeferredFocusRequest(List<Component> candidates) {
        this.candidates = candidates.iterator();
    }

    @Override
    public void run() {
        if (candidates.hasNext()) {
            // Passes itself as the follow-up, so the next candidate comes after this one. Once the
            // iterator is exhausted, run does nothing, and an instance cannot start over.
            WindowRegistry.requestFocusThen(candidates.next(), this);
        }
    }
}
