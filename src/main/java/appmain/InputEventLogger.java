/*
 * Logs each mouse press, and each press of Enter, Accept, Cancel, Escape, Delete or Space, that
 * the toolkit dispatches, naming the source through ComponentDescriber.describe.
 * ComponentDescriber.install registers it, and it does nothing while
 * ComponentDescriber.suppressLogging is non-zero.
 */
package appmain;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Global listener for reporting mouse presses and certain keypresses to the log file
 */
class InputEventLogger implements AWTEventListener {

    @Override
    public void eventDispatched(AWTEvent event) {
        if ( ComponentDescriber.suppressLogging != 0 ) {
            return;
        }
        if (event instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) event;
            // Only presses are reported and the release and click events of the same gesture are
            // ignored, so one click gives one log line.
            if ( me.getID() == MouseEvent.MOUSE_PRESSED ) {
                // Any exception from describing the source is logged and swallowed here, so it
                // cannot escape into event dispatch.
                try {
                    Log.info( "==== Clicked " + ComponentDescriber.describe(event.getSource()) );
                } catch ( Exception e ) {
                    Log.error( "==== Clicked, exception in describing", e );
                }
            }
        } else if ( event instanceof KeyEvent ) {
            KeyEvent ke = (KeyEvent) event;
            if ( ke.getID() == KeyEvent.KEY_PRESSED ) {
                String keyStr = null;
                switch ( ke.getKeyCode() ) {
                    case KeyEvent.VK_ENTER: keyStr = "VK_ENTER"; break;
                    case KeyEvent.VK_ACCEPT: keyStr = "VK_ACCEPT"; break;
                    case KeyEvent.VK_CANCEL: keyStr = "VK_CANCEL"; break;
                    case KeyEvent.VK_ESCAPE: keyStr = "VK_ESCAPE"; break;
                    case KeyEvent.VK_DELETE: keyStr = "VK_DELETE"; break;
                    case KeyEvent.VK_SPACE: keyStr = "VK_SPACE"; break;
                    // Other keys leave keyStr null and are not logged, which keeps ordinary typing
                    // out of the log.
                    default:
                }
                if ( keyStr != null ) {
                    try {
                        Log.info( "==== Pressed " + keyStr + " on " + ComponentDescriber.describe( event.getSource() ) );
                    } catch ( Exception e ) {
                        Log.error( "==== Pressed " + keyStr + ", exception in describing", e );
                    }
                }
            }
        }
    }
    
}
