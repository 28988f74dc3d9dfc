/*
 * Nine placements StackPaneLayout can give a child within its area.
 */
package appmain;

public enum Alignment {
    CENTER_CENTER,
    BOTTOM_CENTER,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    CENTER_LEFT,
    CENTER_RIGHT,
    TOP_CENTER,
    TOP_LEFT,
    TOP_RIGHT,
}
