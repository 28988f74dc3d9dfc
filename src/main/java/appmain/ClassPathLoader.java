package appmain;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Adds jars to the running program's class path through the system class loader
 * DynamicURLClassLoader, which the start command installs.
 */
public class ClassPathLoader {

  public static void addFileToClassPath(File file) {
    ClassLoader loader = ClassLoader.getSystemClassLoader();
    try {
      // Found by reflection on the loader's runtime class; a loader without this public method
      // throws NoSuchMethodException, reported below with the start option it needs.
      Method add = loader.getClass().getMethod("appendToClassPathForInstrumentation", String.class);
      add.invoke(loader, file.getAbsolutePath());
    } catch (NoSuchMethodException e) {
      throw new IllegalStateException("Can't add " + file + " to the class path: start the program with"
          + " -Djava.system.class.loader=DynamicURLClassLoader (the system class loader is " + loader + ")", e);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Failed to add " + file + " to the class path", e);
    }
  }
}
