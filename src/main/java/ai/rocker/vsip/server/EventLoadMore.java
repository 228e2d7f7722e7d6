/*
 * Event object carrying an integer menu type, set once at construction and read back unchanged.
 */
package ai.rocker.vsip.server;

public class EventLoadMore {

    private int mMenuType;

    public EventLoadMore(int menuType) {

        mMenuType = menuType;
    }

    public int getMenuType() {
        return mMenuType;
    }
}
