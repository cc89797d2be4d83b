/*
 * Stand-in for the QuickAction library's QuickActionView: a small popup just above its anchor view that
 * shows its adapter's items in a grid. A tap on an item calls the OnClickListener with the popup itself
 * and the item's position.
 */
package it.sephiroth.android.quickaction.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class QuickActionView extends Dialog {

	private final View anchor;
	private final GridView grid;
	private DialogInterface.OnClickListener listener;

	public static QuickActionView Builder(View anchor) {
		return new QuickActionView(anchor);
	}

	private QuickActionView(View anchor) {
		super(anchor.getContext());
		this.anchor = anchor;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		grid = new GridView(anchor.getContext());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onClick(QuickActionView.this, position);
				}
			}
		});
		setContentView(grid);
		setCanceledOnTouchOutside(true);
	}

	public void setAdapter(ListAdapter adapter) {
		grid.setAdapter(adapter);
	}

	public void setNumColumns(int numColumns) {
		grid.setNumColumns(numColumns);
	}

	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		params.y = anchor.getRootView().getHeight() - location[1];
		getWindow().setAttributes(params);
		super.show();
	}
}
