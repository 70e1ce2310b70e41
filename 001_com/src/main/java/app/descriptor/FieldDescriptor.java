/*
 * A value object that pairs a name with a property map and compares and hashes by both, so two
 * descriptors match only when both their names and their maps are equal.
 */
package app.descriptor;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
  public final String name;
  public final Map properties;

  public FieldDescriptor(String name, Map properties) {
    this.name = name;
    this.properties = properties;
  }

  /**
   * Uses the shared empty map, so any two descriptors built this way are equal whenever their
   * names match.
   */
  public static FieldDescriptor withName(String name) {
    return new FieldDescriptor(name, Collections.emptyMap());
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FieldDescriptor)) return false;
    FieldDescriptor fieldDescriptor = (FieldDescriptor) o;
    return name.equals(fieldDescriptor.name) && properties.equals(fieldDescriptor.properties);
  }

  @Override
  public final int hashCode() {
    // Mixes both hashes, so equal descriptors hash alike; for example, a name hash of 2 and a map
    // hash of 5 give 5 + 2 * 31 = 67.
    return properties.hashCode() + name.hashCode() * 31;
  }

  @Override
  public final String toString() {
    // Prints only the map's values, so property keys do not appear in the output.
    return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
  }
}
