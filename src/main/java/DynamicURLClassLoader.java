import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;

/**
 /* Class loader that delegates to a URL class loader whose class path can be extended.
 /**/
public class DynamicURLClassLoader extends ClassLoader {

  /**
   * Builds the starting class path: the location this class was loaded from, then a working
   * folder. Any failure, including a missing code source, yields an empty path rather than an
   * exception.
   */
  static URL[] getInitialPath() {
    try {
      // On a mac app bundle the classes live under Contents/app
      String path = ".";
      // When "som.mac.app" is set, its value is taken as the bundle root, so "/X.app" gives
      // "/X.app/Contents/app".
      if (System.getProperty("som.mac.app") != null) {
          path = System.getProperty("som.mac.app") + "/Contents/app";
      }
      return new URL[] {
        DynamicURLClassLoader.class.getProtectionDomain().getCodeSource().getLocation() // allows access to the main jar's classes
        , Paths.get(path).toUri().toURL()
      };
    } catch (Exception e) {
      return new URL[0];
    }
  }

  /**
   * Holds the extendable class path; classes found here win over the parent.
   */
  JarClassLoader delegate;

  /**
   * The parent is used only when the delegate cannot find a class.
   */
  public DynamicURLClassLoader(ClassLoader classLoader) {
    super("SOM-ClassLoader", classLoader);
    delegate = new JarClassLoader();
  }

  /**
  /* Adds a url to the classpath.
  /**/
  public void addURL(URL url) {
    delegate.addURL(url);
  }

  /**
  /* Adds the given file to the classpath.
  /**/
  public void appendToClassPathForInstrumentation(String jarfile) {
    try {
      // Relative names resolve against the working directory when turned into a file URL.
      addURL(new File(jarfile).toURI().toURL());
    } catch (MalformedURLException e) {
      // Rethrown unchecked so callers need not handle a checked exception.
      throw new RuntimeException(e);
    }
  }

  /**
  /* Load a given class.
  /**/
  @Override
  protected Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
    // delegate loading to a different classloader that doesn't have DynamicURLClassLoader in its parent chain
    try {
      // The delegate is asked first; the resolve flag is not passed to it.
      return delegate.loadClass(className);
    } catch (ClassNotFoundException e) {
      // Falls back to the parent chain only after the delegate throws.
      return super.loadClass(className, resolve); // fall back to the default implementation
    }
  }
}
