package com.jalrevel.tourpal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalrevel.tourpal.enums.MenuItem;
import com.jalrevel.tourpal.interfaces.MenuClickListener;

import java.util.ArrayList;

/**
 * Horizontal row of MenuButtons. It highlights the clicked button and then forwards the click to
 * the listener set by setMenuClickListener.
 */
public class MenuBar extends LinearLayout implements MenuClickListener {
    private MenuClickListener menuClickListener;
    private ArrayList<MenuButton> buttons = new ArrayList<>();

    public MenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Call this method as a second step.
     * Before that call setMenuClickListener.
     */

    public void addButton(MenuItem item, boolean isFocused) {
        // The listener must be set first, because buttons forward their clicks to it through this
        // bar.
        if (menuClickListener == null) {
            throw new NullPointerException("MenuClickListerner must be set.");
        }
        MenuButton mb = new MenuButton(getContext(), item.getCode(), this, isFocused);
        // Only PLANNER and ACTIVITIES get a badge, and only through this overload. The positional
        // overload never shows one.
        if (item.getCode() == MenuItem.PLANNER.getCode() || item.getCode() == MenuItem.ACTIVITIES.getCode()) {
            mb.setBadgeVisibility(true);
        }
        mb.setText(getContext().getResources().getString(item.getLabelId()));
        buttons.add(mb);
        addView(mb);
    }

    /**
     * Call this method as a second step.
     * Before that call setMenuClickListener.
     */

    public void addButton(MenuItem item, boolean isFocused, int pos) {
        if (menuClickListener == null) {
            throw new NullPointerException("MenuClickListerner must be set.");
        }
        MenuButton mb = new MenuButton(getContext(), item.getCode(), this, isFocused);
        mb.setText(getContext().getResources().getString(item.getLabelId()));
        // buttons keeps insertion order while pos sets the on-screen order. coloring matches by
        // serial, so the two orders need not agree.
        buttons.add(mb);
        addView(mb, pos);
    }

    /**
     * Call this method as a second step.
     * Before that call setMenuClickListener.
     */
    public void addButton(MenuItem item) {
        addButton(item, false);
    }

    /**
     * Call this method as a second step.
     * Before that call setMenuClickListener.
     */
    public void addButton(MenuItem item, int pos) {
        addButton(item, false, pos);
    }

    public void setMenuClickListener(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override
    public void menuClicked(int serial, String value) {
        // The highlight is applied before forwarding, so the listener already sees the new
        // selection.
        coloring(serial);
        menuClickListener.menuClicked(serial, value);
    }

    /**
     * Selects button, and deselect others.
     *
     * @param serial serial of the button to select
     */
    private void coloring(int serial) {
        // The serial is the MenuItem code, so buttons sharing a code are all highlighted together.
        for (MenuButton mb : buttons) {
            if (serial == mb.getSerial()) {
                mb.setLineColorActive();
                mb.setTextBackgroundActive();
            } else {
                mb.setLineColorInactive();
                mb.setTextBackgroundInactive();
            }
        }
    }
}
