/*
 * A toolbar that inflates the toolbar layout into itself from every constructor, so it carries the
 * same child views however it is created.
 */
package de.pelsavia.framework.module.mainbrowser.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import de.pelsavia.webapp.mainecho.R;

public class FcmsToolbar extends Toolbar {

	public FcmsToolbar(Context context) {
		super(context);
		inflateLayout(getResId());
	}

	public FcmsToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(getResId());
	}

	public FcmsToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflateLayout(getResId());
	}

	private void inflateLayout(int id){
		// Passing this as the root attaches the inflated views directly to the toolbar.
		inflate(getContext(), id, this);
	}

	private int getResId() {
		return R.layout.toolbar;
	}
}
