/* Stand-in for BottomBar (see BottomBar): told which tab was chosen, and which page within it. */
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);

    void onTabSelected(int tabId, int page);

    /** Told each tab the user selects, for the app's analytics. */
    void onGATabSelected(int tabId);
}
