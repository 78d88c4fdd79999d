/*
 * Holds one unique Object instance, created once when the class loads.
 */
package serialization3;

public abstract class Marker {
  private static final Object MARKER;

  public static final Object getMARKER() {
    return MARKER;
  }

  static {
    MARKER = new Object();
  }
}
