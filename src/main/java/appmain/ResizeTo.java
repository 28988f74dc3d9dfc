/*
 * How StackPaneLayout sizes a child: one of its own sizes, or filling the area.
 */
package appmain;

public enum ResizeTo {
    MINIMUM,
    PREFERRED,
    MAXIMUM,
    FILL,
}
