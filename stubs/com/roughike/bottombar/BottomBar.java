/*
 * Stand-in for BottomBar (com.roughike:bottom-bar, not served): a row of tabs read from the XML that
 * app:bb_tabXmlResource names (<tab id="@+id/…" title="…"/>). Selecting a tab, by a click or by
 * position, tells the listener (and its analytics hook); a page within a tab is handed on with it.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {
    private final List<BottomBarTab> tabs = new ArrayList<>();
    private OnTabSelectListener listener;
    private int currentPosition;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int xml = 0;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("bb_tabXmlResource".equals(attrs.getAttributeName(i))) {
                xml = attrs.getAttributeResourceValue(i, 0);
            }
        }
        if (xml != 0) {
            readTabs(xml);
        }
    }

    /**
     * Only each tab's id and title are read, and the tab shows its title as text; the library also
     * reads each tab's icon and colours from this XML and draws the icon.
     */
    private void readTabs(int xml) {
        try (XmlResourceParser parser = getResources().getXml(xml)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    BottomBarTab tab = new BottomBarTab(getContext());
                    tab.setId(parser.getAttributeResourceValue(null, "id", 0));
                    int title = parser.getAttributeResourceValue(null, "title", 0);
                    tab.setText(title != 0 ? getResources().getString(title) : parser.getAttributeValue(null, "title"));
                    tab.setGravity(Gravity.CENTER);
                    final int position = tabs.size();
                    tab.setOnClickListener(v -> selectTabAtPosition(position));
                    tabs.add(tab);
                    addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad tab XML", e);
        }
        updateSelection();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        if (!tabs.isEmpty()) {
            listener.onTabSelected(tabs.get(currentPosition).getId());
        }
    }

    public void selectTabAtPosition(int position) {
        if (position == currentPosition) {
            return;
        }
        currentPosition = position;
        updateSelection();
        if (listener != null) {
            listener.onGATabSelected(tabs.get(position).getId());
            listener.onTabSelected(tabs.get(position).getId());
        }
    }

    public void selectTabAtPosition(int position, int page) {
        currentPosition = position;
        updateSelection();
        if (listener != null) {
            listener.onTabSelected(tabs.get(position).getId(), page);
        }
    }

    public BottomBarTab getTabWithId(int tabId) {
        for (BottomBarTab tab : tabs) {
            if (tab.getId() == tabId) {
                return tab;
            }
        }
        return null;
    }

    private void updateSelection() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == currentPosition);
        }
    }
}
