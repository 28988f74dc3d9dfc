/*
 * Entry point that passes its command-line arguments unchanged to Launcher.main.
 */
import appmain.Launcher;

public class ScreencastOMatic {
  public static void main(final String[] args) {
    Launcher.main(args);
  }
}
