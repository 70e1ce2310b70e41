/*
 * A marker interface that declares no members of its own and only inherits Logger2.
 */
package app.descriptor;

public interface FieldDescriptorOptions extends Logger2 {}
