package appmain;

import java.awt.event.KeyAdapter;

/**
 * Key listener that ignores every key event.
 */
class KeyEventSink extends KeyAdapter {
}
