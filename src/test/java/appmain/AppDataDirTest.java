/*
 * Checks that fileWithSuffix joins directory, base name and suffix into /data/sp.ms.tmp.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import org.junit.jupiter.api.Test;

class AppDataDirTest {
  @Test
  void aTempSuffixGivesTheTempCompanionNotTheDataFile() {
    assertEquals(new File("/data/sp.ms.tmp"), new AppDataDir("/data").fileWithSuffix("sp", ".ms.tmp"));
  }
}
