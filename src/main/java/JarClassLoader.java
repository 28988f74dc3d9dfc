/*
 * URL class loader over DynamicURLClassLoader's initial path with only the bootstrap loader as
 * parent; addURL is made public.
 */
import java.net.URL;
import java.net.URLClassLoader;

class JarClassLoader extends URLClassLoader {
  public JarClassLoader() {
    super(DynamicURLClassLoader.getInitialPath(), null);
  }

  @Override
  public void addURL(URL url) {
    super.addURL(url);
  }
}
