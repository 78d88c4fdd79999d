/*
 * Holds three int constants named as view tags; the private constructor prevents instances.
 */
package fragment;

public final class id {
	private id() {
	}

	public static final int fragment_container_view_tag = 2131296755;
	public static final int special_effects_controller_view_tag = 2131297365;
	public static final int visible_removing_fragment_view_tag = 2131297575;
}
