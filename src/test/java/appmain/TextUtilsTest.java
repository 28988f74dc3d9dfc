/*
 * Overlapping matches count, "aa" at 0 and 1 of "aaa"; an empty key matches all 3 positions of
 * "ab".
 */
package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import org.junit.jupiter.api.Test;

class TextUtilsTest {
  @Test
  void countOccurrencesCountsOverlappingAndEmptyKeys() {
    assertEquals(2, TextUtils.countOccurrences("aaa", "aa"));
    assertEquals(3, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> TextUtils.countOccurrences("ab", "")));
  }
}
