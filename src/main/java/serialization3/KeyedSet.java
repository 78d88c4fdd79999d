/*
 * Contract for objects that expose their keys as a Set.
 */
package serialization3;

import java.util.Set;

public interface KeyedSet {
  Set keys();
}
