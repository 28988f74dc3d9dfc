/*
 * Borderless, always-on-top frame with a transparent background, shown while the app starts up or
 * updates, and able to sit exactly over the JVM splash screen. getInstance keeps a single static
 * instance, and hiding through setVisible(false) clears it and disposes the frame, so the next
 * getInstance call builds a fresh frame. The window stacks a background image, a drag bar, a
 * progress bar and an HTML message pane, each placed by constraints read from configuration.
 * Updates are posted to the event thread. When the window closes, onWindowClosed runs the close
 * action once and exits the process if an error was shown.
 */
package appmain;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.SplashScreen;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;

/**
 * Seen during both launching and updating.
 */
public class UpdatingStartingUpFrame extends JFrame {
  static final TaggedLogger LOG = new TaggedLogger("UPDATING-STARTING-UP-FRAME");

  /**
   * Cleared by setVisible(false), so isOpen reports whether a frame is currently live.
   */
  private static UpdatingStartingUpFrame instance;
  /**
   * When true, closing the window ends the process with status 1.
   */
  private static boolean errorShown = false;
  private final JProgressBar progressBar;
  private final JTextPane messagePane;
  private final ConfigSource propertyInterface;

  /**
   * Set by the two mode methods; it changes log wording and whether the progress bar is visible.
   */
  private boolean updatingMode;
  private Runnable closeAction;
  private Runnable exitAction;

  /**
   * The properties are used only when the instance is first created; on reuse the argument is
   * ignored.
   */
  public static UpdatingStartingUpFrame getInstance(final Properties properties) {
    if (instance == null) {
      LOG.infof("Creating the initial instance.");
      instance = new UpdatingStartingUpFrame(properties);
    } else {
      LOG.infof("Reusing the already existing instance.");
    }
    return instance;
  }

  public static boolean isOpen() {
    return instance != null;
  }

  private UpdatingStartingUpFrame(final Properties properties) {
    // Built before any component, because every lookup below reads from it.
    this.propertyInterface = ConfigFactory.create(properties);

    setName("UpdatingStartingUpFrame");
    setUndecorated(true);
    setAlwaysOnTop(true);
    // A fully transparent background needs an undecorated window, which is why setUndecorated
    // comes first.
    setBackground(new Color(0, 0, 0, 0));
    // Close requests do nothing by themselves; the window goes away through setVisible(false),
    // whose dispose triggers windowClosed.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setResizable(false);

    applyIcons();
    ImageIcon backgroundIcon = createBackgroundIcon();

    JLabel backgroundLabel = new JLabel(backgroundIcon);

    JPanel dragBar = new JPanel();
    dragBar.setBackground(new Color(0, 0, 0, 0));
    dragBar.setOpaque(false);

    StackPaneConstraints dragBarConstraints = StackPaneConstraints.parse(propertyInterface, "app.UpdatingStartingUp.WindowDragBar");
    // Total horizontal margin; for example, a 600-pixel icon with margins of 20 and 20 gives a
    // drag bar 560 wide.
    int dragBarWidth = dragBarConstraints.margin.left + dragBarConstraints.margin.right;
    // Defaults to 56 pixels when the property is missing.
    int dragBarHeight = propertyInterface.getInteger("app.UpdatingStartingUp.WindowDragBar.Height", 56);

    dragBar.setPreferredSize(new Dimension(backgroundIcon.getIconWidth() - dragBarWidth, dragBarHeight));
    FormUtils.fixSize(dragBar);

    // One instance serves as both mouse listener and motion listener, so the origin recorded on
    // press is the one used while dragging.
    WindowDragListener windowDragListener = new WindowDragListener(this);
    dragBar.addMouseListener(windowDragListener);
    dragBar.addMouseMotionListener(windowDragListener);

    progressBar = new JProgressBar();
    progressBar.setVisible(false);
    progressBar.setMinimum(0);
    progressBar.setMaximum(100);
    // Hidden and indeterminate until setUpdatingMode shows it and setProgress passes a value of 0
    // or more.
    progressBar.setIndeterminate(true);
    progressBar.setUI(new ThemedProgressBarUI(propertyInterface, "app.cobalt.progressBar.ui"));

    StackPaneConstraints progressBarConstraints = StackPaneConstraints.parse(propertyInterface, "app.UpdatingStartingUp.ProgressBar");

    messagePane = new MinHeightTextPane(this);
    // When a link is clicked, the frame hides, which also disposes it and clears the instance, and
    // the URL is opened. If an exit action is set, a background thread waits 3 s and then runs it
    // on the event thread, so the sleep never blocks the UI.
    messagePane.addHyperlinkListener(e -> {
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        setVisible(false);
        BrowserLauncher.openUrl(e.getURL().toString());
        if (exitAction != null) {
          ThreadUtils.startThreadWithContext("DelayBeforeSystemExit", () -> {
            ThreadUtils.sleepQuietly(3000L);
            EventQueue.invokeLater(() -> exitAction.run());
          });
        }
      }
    });

    // HTML content lets setMessage's markup render and makes links produce hyperlink events.
    messagePane.setContentType("text/html");
    messagePane.setOpaque(false);
    // Swing fires hyperlink events only while the pane is not editable, so this is required for
    // the listener above to work.
    messagePane.setEditable(false);

    StackPaneConstraints messagePaneConstraints = StackPaneConstraints.parse(propertyInterface, "app.UpdatingStartingUp.TextPane");

    // Arguments are (component, constraints or null) pairs; the background label has no
    // constraints.
    add(
      buildStackPane(
        backgroundLabel, null,
        dragBar, dragBarConstraints,
        progressBar, progressBarConstraints,
        messagePane, messagePaneConstraints));

    // Packing before centring and before reading the bounds gives the real size.
    pack();
    setLocationRelativeTo(null);

    Rectangle bounds = getBounds();
    SplashScreen splashScreen = SplashScreen.getSplashScreen();

    // With a splash showing, the frame takes the splash's position so it covers it exactly.
    if (splashScreen != null) {
      Rectangle splashBounds = splashScreen.getBounds();
      int x = splashBounds.x;
      int y = splashBounds.y;
      
      // Apply high-DPI fix only when Splash Screen is showing //  
      if (isHiDpi()) {
        int screenHeight = getScreenSize().height;
        x = bounds.x;
        y = (int) (((screenHeight - bounds.getHeight()) / 2.0) + 0.5);
      }
      
      setBounds(x, y, bounds.width, bounds.height);
      LOG.infof(
          "Replacing the Splash Screen, which was (%d, %d, %d, %d), with an Updating/Starting-Up identical looking" +
              " image of (%d, %d, %d, %d).", splashBounds.x, splashBounds.y, splashBounds.width, splashBounds.height,
          bounds.x, bounds.y, bounds.width, bounds.height
      );
    } else {
      LOG.infof(
          "The Splash Screen was not showing.  (The user has not run the newer Vidaro Installer.)  Opening the " +
              "Updating/Starting-Up identical looking image of (%d, %d, %d, %d).", bounds.x, bounds.y, bounds.width,
          bounds.height
      );
    }

    // onWindowClosed runs after dispose, including the dispose done when the frame is hidden.
    addWindowListener(new WindowClosedListener(this));
  }

  /**
   * Adds components from (JComponent, StackPaneConstraints or null) pairs, rejecting wrong types
   * with InvalidParameterException. An odd number of arguments causes an
   * ArrayIndexOutOfBoundsException, and a null component causes a NullPointerException while the
   * error message is built.
   */
  public static StackPane buildStackPane(final Object... components) {
    StackPane stackPane = new StackPane(false);
    for (int i = 0; i < components.length; i += 2) {
      if (!(components[i] instanceof JComponent)) {
        String message = String.format("Expecting a \"JComponent\" for " +
            "(JComponent, StackPaneConstraints | null) pair, but found a \"%s\".", components[i].getClass().getName());
        Log.error(message);
        throw new InvalidParameterException(message);
      }

      if (null != components[i + 1] && !(components[i + 1] instanceof StackPaneConstraints)) {
        String message = String.format("Expecting a \"StackPaneConstraints\" or null for (JComponent, " +
            "StackPaneConstraints | null) pair, but found a \"%s\".", components[i + 1].getClass().getName());
        Log.error(message);
        throw new InvalidParameterException(message);
      }

      stackPane.add((JComponent) components[i], (StackPaneConstraints) components[i + 1]);
    }
    return stackPane;
  }

  private void applyIcons() {
    setWindowIcons(this);
  }

  public void setWindowIcons(Window window) {
    // The value is a comma-separated list, with spaces around commas ignored: "a.png, b.png" loads
    // "/a.png" and "/b.png" as PNGs. When the property is absent, the icons are left unchanged.
    String iconsPropValue = propertyInterface.getDotted("app.UpdatingStartingUp.icons");
    if (iconsPropValue != null) {
      List<Image> images = new ArrayList<>();
      String[] iconPaths = iconsPropValue.split("\\s*,\\s*");
      for (int i = 0, iLen = iconPaths.length; i < iLen; i++) {
        BufferedImage image = ImageUtils.loadImage("png", "/" + iconPaths[i]);
        images.add(image);
      }
      window.setIconImages(images);
    }
  }

  /**
   * A negative value switches to indeterminate; 0 to 100 shows a determinate value, so -1 spins
   * and 40 fills 40% of the bar.
   */
  public void setProgress(int percentage) {
    ThreadUtils.invokeLaterOnEdt(() -> {
      progressBar.setIndeterminate(percentage < 0);
      progressBar.setValue(percentage);
    });
  }

  @Override
  public void setVisible(boolean visible) {
    // Posted to the event thread; hiding also clears the singleton and disposes, so a hidden frame
    // is never shown again through getInstance.
    ThreadUtils.invokeLaterOnEdt(() -> {
      super.setVisible(visible);
      if (!visible) {
        instance = null;
        dispose();
      }

      LOG.infof("%s the %s window.", visible ? "SHOWING" : "HIDING", updatingMode ? "UPDATING" : "STARTING UP");
    });
  }

  /**
   * The close action runs at most once because it is cleared afterwards; a repeated windowClosed
   * event will not run it again.
   */
  void onWindowClosed() {
    LOG.infof("The %s window has been closed.", updatingMode ? "UPDATING" : "STARTING UP");
    dispose();

    if (closeAction != null) {
      closeAction.run();
      closeAction = null;
    }

    if (errorShown) {
      LOG.infof("An error message was displayed in the window, so this window close will do a System.exit().");
      // Exits the whole process with status 1 after the close action has run.
      System.exit(1);
    }
  }

  public void setMessage(String message) {
    ThreadUtils.invokeLaterOnEdt(() -> {
      // Null becomes an empty string, which is then placed at the REPLACE_HTML placeholder of the
      // configured container HTML.
      String str = message;
      if (message == null) {
        str = "";
      }

      String html = FormUtils.applyReplacements(propertyInterface.getDotted(
          "app.UpdatingStartingUp.TextPane.ContainerHtml"), FormUtils.mapOf("REPLACE_HTML", str));
      messagePane.setText(html);
    });
  }

  /**
   * The title and the message use the same configured string; the progress bar is shown only in
   * this mode.
   */
  public void setUpdatingMode() {
    this.updatingMode = true;
    LOG.infof("Set to \"Updating...\" mode.");

    String msg = propertyInterface.getDotted("app.UpdatingStartingUp.downloading.msg");
    setTitle(msg);
    setMessage(msg);
    progressBar.setVisible(true);
  }

  /**
   * Same pattern as updating mode, but with the starting-up text and the progress bar hidden.
   */
  public void setStartingUpMode() {
    this.updatingMode = false;
    LOG.infof("Set to \"Starting Up...\" mode.");

    String msg = propertyInterface.getDotted("app.UpdatingStartingUp.StartingUp.msg");
    setTitle(msg);
    setMessage(msg);
    progressBar.setVisible(false);
  }

  public void setCloseAction(Runnable action) {
    this.closeAction = action;
  }

  public void setExitAction(Runnable action) {
    this.exitAction = action;
  }

  private ImageIcon createBackgroundIcon() {
    // The image path comes from configuration.
    BufferedImage image = ImageUtils.loadImage("png", propertyInterface.getDotted("app.UpdatingStartingUp.WindowBackgroundImage"));

    SplashScreen splashScreen = SplashScreen.getSplashScreen();

    Dimension size;
    // Matching the splash's size makes the frame line up with the splash; otherwise the image's
    // own size is used.
    if (splashScreen != null) {
      size = splashScreen.getBounds().getSize();
    } else {
      size = new Dimension(image.getWidth(), image.getHeight());
    }

    return new BackgroundImageIcon(this, image, size);
  }

  private Dimension getScreenSize() {
    return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds().getSize();
  }

  /**
   * Horizontal scale of the default screen's transform, for example 2.0 on a double-density
   * display.
   */
  private double getScaleFactor() {
    return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getDefaultTransform().getScaleX();
  }

  /**
   * True only on macOS when the truncated scale is 2: a scale of 2.5 counts, 1.0 or 3.0 does not.
   */
  private boolean isHiDpi() {
    // Fix High-DPI screen bug only on macOS //
    if (!OperatingSystem.isMac()) {
      return false;
    }

    // Assume scale factor is an integer //
    return (int) getScaleFactor() == 2;
  }
}
