/*
 * Round-trips a PropertyValue and a BeanModel subclass through Java serialization and checks that
 * the copies still work: setting a new value returns true, the listener array is empty, and
 * removing an unknown listener returns false instead of throwing.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.jupiter.api.Test;

class NamedValueTest {
  static class Bean extends BeanModel {
  }

  /**
   * Makes a deep copy through an in-memory stream, so the object graph must be serializable.
   */
  static Object copy(Object o) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(o);
    }
    return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
  }

  @Test
  void deserializedValuesAndBeansCanStillBeSetAndTheirListenersReadAndRemoved() throws Exception {
    PropertyValue value = (PropertyValue) copy(new PropertyValue("size", 1));
    assertTrue(value.setValue(2));
    assertEquals(0, value.getListeners().length);
    assertFalse(value.removeListener(e -> { }));
    assertFalse(((Bean) copy(new Bean())).removeListener(e -> { }));
  }
}
