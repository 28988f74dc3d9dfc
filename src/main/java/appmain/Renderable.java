/*
 * Something that draws into a Graphics2D and reports its width, height and scale.
 */
package appmain;

import java.awt.Graphics2D;

public interface Renderable {

    void draw(Graphics2D g2);
    int getWidth();
    int getHeight();
    float getScale();

}
