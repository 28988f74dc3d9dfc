package appmain;

/**
 * Which of a child's sizes the stack pane uses.
 */
public enum SizePolicy2 {
    MINIMUM,
    PREFERRED,
    MAXIMUM,
    FILL,
}
