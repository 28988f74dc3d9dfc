package appmain;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Hands the move to the handler stored under {@link FocusRequestHandler#HANDLER_KEY} on the source
 * component.
 */
class ClientPropertyHandler implements FocusRequestHandler {
    @Override
    public void handle(Component source, Direction direction, Runnable next) {
        // Only a JComponent has client properties, so any other source always goes straight on to
        // next.
        Object handler = source instanceof JComponent ? ((JComponent) source).getClientProperty(HANDLER_KEY) : null;
        if (handler instanceof FocusRequestHandler) {
            ((FocusRequestHandler) handler).handle(source, direction, next);
        } else {
            next.run();
        }
    }
}
