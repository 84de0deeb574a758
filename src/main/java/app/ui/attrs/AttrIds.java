/*
 * Holds three public int arrays of ids, grouped under style, size and color names.
 */
package app.ui.attrs;

public final class AttrIds {

    public static final int[] styleAttrIds = new int[]{2130969554, 2130969557, 2130969569};
    public static final int[] sizeAttrIds = new int[]{2130969560};
    public static final int[] colorAttrIds = new int[]{2130969550, 2130969562, 2130969564};
}
