/*
 * Stand-in for the SlidingMenu library's SlidingMenu: it wraps the activity's content and lays the left and
 * right menus over it, hidden until shown. No sliding animation or dragging: showMenu, showSecondaryMenu
 * and showContent switch the menus on and off.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	private View menu;
	private View secondaryMenu;
	private int behindWidth = LayoutParams.MATCH_PARENT;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Both menus are always available here, nothing is dragged and nothing fades, so these only take the value. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setFadeEnabled(boolean enabled) {
	}

	/** Moves the activity's content view into this view (under the menus) and puts this in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; contentParent.getChildCount() > 0; i++) {
			View content = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			addView(content, i);
		}
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		menu = addMenu(layoutRes, Gravity.LEFT);
	}

	public void setSecondaryMenu(int layoutRes) {
		secondaryMenu = addMenu(layoutRes, Gravity.RIGHT);
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		for (View m : new View[] { menu, secondaryMenu }) {
			if (m != null) {
				m.getLayoutParams().width = width;
				m.requestLayout();
			}
		}
	}

	public void showMenu() {
		show(menu);
	}

	public void showSecondaryMenu() {
		show(secondaryMenu);
	}

	public void showContent() {
		show(null);
	}

	public boolean isMenuShowing() {
		return (menu != null && menu.getVisibility() == VISIBLE)
				|| (secondaryMenu != null && secondaryMenu.getVisibility() == VISIBLE);
	}

	/** Added last, so it lies over the content; clickable, so taps on it don't fall through to the content. */
	private View addMenu(int layoutRes, int gravity) {
		View m = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		m.setVisibility(GONE);
		m.setClickable(true);
		addView(m, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, gravity));
		return m;
	}

	private void show(View shown) {
		for (View m : new View[] { menu, secondaryMenu }) {
			if (m != null) {
				m.setVisibility(m == shown ? VISIBLE : GONE);
			}
		}
	}
}
