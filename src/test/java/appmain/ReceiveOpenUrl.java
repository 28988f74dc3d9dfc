package appmain;

import java.awt.desktop.OpenURIEvent;
import java.net.URI;

/** Child JVM for LauncherTest: the Mac open-URL handler receives the URL args[0]. */
public class ReceiveOpenUrl {
  public static void main(String[] args) {
    // The URL reaches the launch through the same handler the system calls on an open-URL event.
    new MacOpenUriHandler().openURI(new OpenURIEvent(URI.create(args[0])));
  }
}
