/*
 * Groups integer attribute id arrays for views, menus and buttons into three public constant
 * arrays, listed in a fixed order.
 */
package app.main.widget;

public final class AttrIds {
    public static final int[] viewAttrIds = {2130968974};
    public static final int[] menuAttrIds = {2130968662, 2130968663, 2130968697, 2130968919, 2130968935, 2130968960, 2130968961,
            2130968967, 2130968968, 2130968969, 2130968971, 2130968975, 2130968976, 2130968977, 2130969011, 2130969020,
            2130969194, 2130969291, 2130969305, 2130969324, 2130969327, 2130969334, 2130969519};
    public static final int[] buttonAttrIds = {2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968970, 2130968972,
            2130968973};
}
