/* Stand-in for BottomBar (see BottomBar): one tab, its title shown as text. */
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class BottomBarTab extends TextView {
    private boolean badgeHidesWhenActive = true;
    private CharSequence title;
    public int badgeCount;

    BottomBarTab(Context context) {
        super(context);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTextColor(selected ? Color.WHITE : Color.LTGRAY);
    }

    public void setBadgeHidesWhenActive(boolean hidesWhenActive) {
        badgeHidesWhenActive = hidesWhenActive;
    }

    /** The badge follows the title; 0 takes it away. */
    public void setBadgeCount(int count) {
        if (title == null) title = getText();
        badgeCount = count;
        // The count is shown as text in brackets after the title, where the library draws a
        // separate badge bubble on the tab.
        setText(count > 0 && !(badgeHidesWhenActive && isSelected()) ? title + " (" + count + ")" : title);
    }
}
