/*
 * The title-bar actions and queries that TabSelection serves for TitleBarView.
 */
package app.ui;

public interface TitleBarController {
    void onDismissClicked();

    void onStartChatClicked();

    void onTopRightClicked();

    void resetScrollAway();

    void scrollToTop();

    void titleBarBackPressed();

    String getCurrentSpaceId();

    void onTabSelected(TabSelection.Tab tab);
}
