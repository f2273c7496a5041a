/*
 * A swipe-to-refresh container that stops claiming a gesture once it turns mostly horizontal, so
 * horizontally scrolling children keep it, while vertical drags still reach the standard pull
 * handling. configureSwipe attaches the refresh listener and decides whether pulling is enabled.
 * Events from the app's distributor can switch pulling on or off later, and organizeAnim stops the
 * spinner shortly after a refresh starts.
 */
package de.pelsavia.framework.module.mainbrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.pelsavia.framework.core.app.IEventDistributor;
import de.pelsavia.framework.core.config.PropertiesRepo;
import de.pelsavia.webapp.mainecho.R;

public class FcmsSwipeRefreshLayout extends SwipeRefreshLayout {

	private boolean intercepting;
	private float initX, initY;
	private int touchSlop;

	public FcmsSwipeRefreshLayout(Context context) {
		super(context);
		touchSlop = getTouchSlop(context);
	}

	public FcmsSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = getTouchSlop(context);
	}

	private int getTouchSlop(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		// The threshold is 1.5 times the system's scaled slop, truncated by the cast; for example,
		// 8 px becomes 12.
		return (int) (configuration.getScaledTouchSlop() * 1.5);
	}

	public void configureSwipe(SwipeRefreshLayout.OnRefreshListener refreshListener, PropertiesRepo props, boolean isPhone) {
		this.setOnRefreshListener(refreshListener);
		// The listener is always set, but pulling is enabled only on phones whose properties turn
		// on the pull flag.
		if(isPhone && props.getBool("mainbrowser.pullToRefresh")) {
			setEnabled(true);
			setColorSchemeResources(R.color.mainColor, R.color.toolbar_background_color, R.color.mainColor,
					R.color.toolbar_background_color);
		} else
			setEnabled(false);
	}

	public void organizeAnim(){
		// The spinner is cleared 300 ms after the call, whether or not the page has finished
		// loading.
		postDelayed(() -> {
			setRefreshing(false);
		}, 300);
	}

	public void onPullEvent(IEventDistributor.Event event){
		if(event == IEventDistributor.Event.PullToRefreshEnable){
			// Posting queues the change on the view's UI thread, so the event can be raised from
			// any thread.
			post(() -> setEnabled(true));
		} else if(event == IEventDistributor.Event.PullToRefreshDisable){
			post(() -> setEnabled(false));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each new gesture clears the latch left by the previous one.
				intercepting = false;

				initX = event.getX();
				initY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dX = Math.abs(event.getX() - initX);
				float dY = Math.abs(event.getY() - initY);

				// horizontal swipes are left to the child views
				if(dX > dY && dX > touchSlop || intercepting){
					intercepting = true;
					return false;
				}
		}
		// Other actions, and moves that are not yet horizontal, use the standard pull-to-refresh
		// interception.
		return super.onInterceptTouchEvent(event);
	}
}
