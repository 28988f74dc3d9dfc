/*
 * Drawing hook that StackPane calls in place of its default paintComponent.
 */
package appmain;

import java.awt.Graphics2D;

public interface Painter {
    void paint(Graphics2D g2);
}
