package android.support.v7.view.menu;

/**
 * Stand-in for the support library's MenuBuilder: the framework builds the menus here, so no menu
 * is one of these and the flag is only recorded.
 */
public class MenuBuilder {
    private boolean optionalIconsVisible;

    public void setOptionalIconsVisible(boolean visible) {
        optionalIconsVisible = visible;
    }
}
