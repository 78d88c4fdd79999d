/*
 * Groups attribute arrays with index constants into them; the private constructor prevents
 * instances.
 */
package fragment;

public final class styleable {
	private styleable() {
	}

	/**
	 * Each index constant is a position in its matching array, as the attr comments show:
	 * FragmentContainerView_android_tag is 1, its tag entry, and Fragment_android_id is 1, the id
	 * entry of Fragment.
	 */
	public static final int FragmentContainerView_android_name = 0x0000000;
	public static final int FragmentContainerView_android_tag = 0x0000001;
	public static final int Fragment_android_id = 0x0000001;
	public static final int Fragment_android_name = 0x0000000;
	public static final int Fragment_android_tag = 0x0000002;
	public static final int[] Fragment = new int[]{
			/* 	attr: android:name */
			0x1010003,
			/* 	attr: android:id */
			0x10100d0,
			/* 	attr: android:tag */
			0x10100d1
	};
	public static final int[] FragmentContainerView = new int[]{
			/* 	attr: android:name */
			0x1010003,
			/* 	attr: android:tag */
			0x10100d1
	};
}
