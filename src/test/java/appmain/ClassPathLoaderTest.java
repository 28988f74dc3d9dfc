/*
 * Checks in child JVMs that ClassPathLoader.addFileToClassPath makes a jar's class loadable
 * through the system class loader when DynamicURLClassLoader is that loader, and that the output
 * without it names the needed -D option. makeJar compiles an empty public class and packs it;
 * runChild starts a JVM on this class's main and returns everything it printed.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;

class ClassPathLoaderTest {

  /** Run in a child JVM: adds the jar named by args[0] and loads class args[1] from it. */
  public static void main(String[] args) throws Exception {
    ClassPathLoader.addFileToClassPath(new File(args[0]));
    System.out.print(Class.forName(args[1], true, ClassLoader.getSystemClassLoader()).getName());
  }

  static Path makeJar(Path dir, String className) throws Exception {
    Path source = dir.resolve(className + ".java");
    Files.writeString(source, "public class " + className + " {}");
    // The compiler returns 0 on success, writing the class file into dir.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), source.toString()));
    Path jar = dir.resolve(className + ".jar");
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
      // The entry name has no folder since the class has no package.
      out.putNextEntry(new JarEntry(className + ".class"));
      out.write(Files.readAllBytes(dir.resolve(className + ".class")));
    }
    return jar;
  }

  static String runChild(String loader, Path jar, String className) throws Exception {
    String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    // Both commands reuse this JVM's class path; only the first sets the system class loader.
    ProcessBuilder builder = loader == null
        ? new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), ClassPathLoaderTest.class.getName(), jar.toString(), className)
        : new ProcessBuilder(java, "-Djava.system.class.loader=" + loader, "-cp", System.getProperty("java.class.path"),
            ClassPathLoaderTest.class.getName(), jar.toString(), className);
    Process process = builder.redirectErrorStream(true).start();
    // Output is drained before waitFor, so a full pipe can't stall the child.
    String output = new String(process.getInputStream().readAllBytes());
    process.waitFor();
    return output;
  }

  @Test
  void jarAddedUnderDynamicLoaderBecomesLoadable() throws Exception {
    Path dir = Files.createTempDirectory("cpl");
    Path jar = makeJar(dir, "ProbeFromJar");
    assertTrue(runChild("DynamicURLClassLoader", jar, "ProbeFromJar").endsWith("\nProbeFromJar"));
    assertTrue(runChild(null, jar, "ProbeFromJar").contains("-Djava.system.class.loader=DynamicURLClassLoader"));
  }
}
