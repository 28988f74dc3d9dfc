/*
 * Timer action for ShowingTimerListener: each tick calls owner.repaintHost and stops that
 * listener's timer once it returns false.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimerStopListener implements ActionListener {
    final ShowingTimerListener listener;

    TimerStopListener(ShowingTimerListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!listener.owner.repaintHost()) {
            // Stop once the host no longer repaints
            listener.timer.stop();
        }
    }
}
