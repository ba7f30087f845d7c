/*
 * A RecyclerView that swaps its adapter out for null whenever it is detached from the window, so
 * the adapter's registered observers are released along with the view.
 */
package com.mivorio.dev129559.app192205;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

	public DetachingRecyclerView(Context context) {
		super(context);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDetachedFromWindow() {
		// The base detach logic runs before the adapter is removed.
		super.onDetachedFromWindow();

		// detach our adapter, removing all observers registered on it
		swapAdapter(null, true);
	}
}
