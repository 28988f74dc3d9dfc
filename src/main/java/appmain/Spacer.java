package appmain;

import javax.swing.JComponent;

/**
 * An empty component for a {@link GridLayoutManager} cell; with a growing size policy it takes the free
 * space.
 */
public class Spacer extends JComponent {
}
