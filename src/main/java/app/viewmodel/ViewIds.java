/*
 * Holds a fixed integer view id as a constant; the private constructor prevents instances.
 */
package app.viewmodel;

public final class ViewIds {
  public static final int view_tree_view_model_store_owner = 2131297572;

  private ViewIds() {
  }
}
