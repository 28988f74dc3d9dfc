package appmain;

import java.awt.Component;

/**
 * Runs the name-based focus chain whose group holds focus.
 */
class NamedHandlerDispatcher implements FocusRequestHandler {
    static final ComponentFinder chains = new ComponentFinder();

    @Override
    public void handle(Component source, Direction direction, Runnable next) {
        // When runFocusChain reports false, the request goes on to the next handler.
        if (!chains.runFocusChain(source, direction, next)) {
            next.run();
        }
    }
}
