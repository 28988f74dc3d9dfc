/*
 * Paints a bar whose minimum and maximum are both 0, using the theme from app.properties, into an
 * offscreen 300x6 image; the test passes if painting throws nothing.
 */
package appmain;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Properties;
import javax.swing.JProgressBar;
import org.junit.jupiter.api.Test;

class ThemedProgressBarUITest {

  @Test
  void aBarWhoseMinimumEqualsItsMaximumPaints() throws Exception {
    Properties theme = new Properties();
    theme.load(ThemedProgressBarUI.class.getResourceAsStream("/app.properties"));
    JProgressBar bar = new JProgressBar(0, 0);
    bar.setUI(new ThemedProgressBarUI(ConfigFactory.create(theme), "app.cobalt.progressBar.ui"));
    bar.setSize(300, 6);
    Graphics2D g = new BufferedImage(300, 6, BufferedImage.TYPE_INT_ARGB).createGraphics();
    bar.getUI().paint(g, bar);
    g.dispose();
  }
}
