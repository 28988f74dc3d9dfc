/*
 * Traversal direction whose step, +1 or -1, moves an index through a list of windows.
 */
package appmain;

public enum Direction {
    FORWARD(1), BACKWARD(-1);

    public final int step;

    Direction(int step) {
        this.step = step;
    }
}
