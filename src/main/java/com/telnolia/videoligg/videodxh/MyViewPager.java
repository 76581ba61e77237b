/*
 * ViewPager whose swiping can be switched off. Both touch hooks refuse the event when there are no
 * child views or scrolling is disabled, and scrolling starts disabled until setEnableScroll(true)
 * is called.
 */
package com.telnolia.videoligg.videodxh;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	private boolean scrollEnabled;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int childCount = getChildCount();
		if (childCount == 0){
			return false;
		}
		// The && short-circuits, so a disabled pager never passes the event on to ViewPager.
		return (scrollEnabled && super.onInterceptTouchEvent(event));
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int childCount = getChildCount();
		if (childCount == 0)
			return false;
		return (scrollEnabled && super.onTouchEvent(ev));
	}

	public void setEnableScroll(boolean b) {
		scrollEnabled = b;
	}
}
