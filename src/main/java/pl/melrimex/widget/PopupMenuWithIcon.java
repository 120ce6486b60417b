/*
 * Builds a popup menu on a support-library MenuBuilder and MenuPopupHelper, with item icons forced
 * visible. Callers fill getMenu() and then call show(). Selections reach the click listener
 * through onMenuItemSelected, closing calls onDismiss on the dismiss listener when one is set, and
 * a submenu opens as a new popup anchored to the same view.
 */
package pl.melrimex.widget;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.view.menu.MenuPresenter;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class PopupMenuWithIcon implements MenuBuilder.Callback, MenuPresenter.Callback {
    private Context context;
    private MenuBuilder menuBuilder;
    private View anchorView;
    private MenuPopupHelper menuPopupHelper;
    private OnDismissListener dismissListener;
    private PopupMenu.OnMenuItemClickListener menuItemClickListener;

    public interface OnDismissListener {

        void onDismiss(PopupMenuWithIcon menu);
    }

    public PopupMenuWithIcon(Context context, View anchorView, int popupStyleAttr, int gravity) {
        // Takes style attribute before gravity but passes them on swapped, with 0 as the style
        // resource.
        this(context, anchorView, gravity, popupStyleAttr, 0);
    }

    public PopupMenuWithIcon(Context context, View anchorView, int gravity, int popupStyleAttr, int popupStyleRes) {
        this.context = context;
        menuBuilder = new MenuBuilder(context);
        // Routes item selection from the builder back to onMenuItemSelected.
        menuBuilder.setCallback(this);
        this.anchorView = anchorView;
        menuPopupHelper = new MenuPopupHelper(context, menuBuilder, anchorView, false, popupStyleAttr, popupStyleRes);
        menuPopupHelper.setGravity(gravity);
        // Routes close and submenu events from the popup back to onCloseMenu and onOpenSubMenu.
        menuPopupHelper.setCallback(this);
        menuPopupHelper.setForceShowIcon(true);
    }


    public Menu getMenu() {
        return menuBuilder;
    }


    @Override
    public void onMenuModeChange(MenuBuilder menu) {

    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        this.menuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // With no listener set this returns false, so the selection is not treated as handled.
        return menuItemClickListener != null && menuItemClickListener.onMenuItemClick(item);
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        // A null submenu returns false. A submenu with no visible items returns true without
        // showing anything. Otherwise a popup with default style and gravity is shown.
        boolean rc;
        if (subMenu == null) {
            rc = false;
        } else if (!subMenu.hasVisibleItems()) {
            rc = true;
        } else {
            MenuPopupHelper subPopup = new MenuPopupHelper(context, subMenu, anchorView);
            subPopup.show();
            rc = true;
        }
        return rc;
    }


    public void show() {
        menuPopupHelper.show();
    }
}
