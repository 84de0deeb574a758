/*
 * Holds five fixed arrays of int IDs as public static constants. The three theme arrays hold the
 * same ten values in the same order but are separate array objects. The toolbar array has six
 * entries and the tab array has two. Every array is in ascending order.
 */
package app.attrs;

public final class ResourceIds {
	public static final int[] tabAttrIds = {
		2130968664, 2130968667
	};
	public static final int[] toolbarAttrIds = {
		2130968722, 2130968730, 2130968901, 2130969359, 2130969362, 2130969363
	};
	public static final int[] themeAttrIds = {
		2130968901, 2130969038, 2130969039, 2130969306, 2130969347, 2130969357, 2130969358,
		2130969361, 2130969364, 2130969365
	};
	public static final int[] themeAltAttrIds = {
		2130968901, 2130969038, 2130969039, 2130969306, 2130969347, 2130969357, 2130969358,
		2130969361, 2130969364, 2130969365
	};
	public static final int[] themeDarkAttrIds = {
		2130968901, 2130969038, 2130969039, 2130969306, 2130969347, 2130969357, 2130969358,
		2130969361, 2130969364, 2130969365
	};
}
