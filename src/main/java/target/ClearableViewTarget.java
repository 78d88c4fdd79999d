/*
 * Adds clear() to ViewTarget for targets that can be cleared.
 */
package target;

public interface ClearableViewTarget extends ViewTarget {
	void clear();
}
