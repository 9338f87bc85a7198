package net.caldetra.mea.interfaces.menu;

import android.view.View;

/**
 * Lets the menu attach the click handling to the entries of a menu folder.
 */
public interface SubMenuListener {

    void setClickListenerForStaticPage(View menuItem, String pageType, String key, String name, Object data);

    void setClickListenerForGenericPage(View menuItem, String key);

    void setClickListenerForLink(View menuItem, String linkUrl, String linkExtern, boolean linkSessionEnabled, boolean internAnimation);
}
