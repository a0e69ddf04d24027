package com.cc.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A drawer along the left edge: the content lies left of the handle, and closing slides both to
 * the left until only the handle shows. A click on the handle toggles it (DrawerHandleClickListener);
 * an animated toggle moves it step by step through DrawerHandler's message 1000.
 */
public class AdSlidingDrawer extends ViewGroup {
	private static final int STEPS = 8;
	private static final int STEP_DELAY_MS = 16;

	boolean locked = false;
	boolean animateOnClick = true;

	private final View content;
	private final View handle;
	private final DrawerHandler handler = new DrawerHandler(this);
	private HandleOpenCallback openListener;
	private HandleCloseCallback closeListener;
	private boolean open = true;
	private boolean animating = false;
	/** How far the content is slid out of view: 0 when open, its width when closed. */
	private int offset = 0;

	public AdSlidingDrawer(Context context, View content, View handle) {
		super(context);
		this.content = content;
		this.handle = handle;
		handle.setOnClickListener(new DrawerHandleClickListener(this));
	}

	public void setOnDrawerOpenListener(HandleOpenCallback listener) {
		openListener = listener;
	}

	public void setOnDrawerCloseListener(HandleCloseCallback listener) {
		closeListener = listener;
	}

	/** Opens or closes at once. */
	public void toggle() {
		finish(!open);
	}

	/** Opens or closes step by step. */
	public void animateToggle() {
		if (!animating) {
			animating = true;
			handler.sendEmptyMessage(1000);
		}
	}

	/** One step of the animation; the last one settles the drawer and tells the listener. */
	static void doAnimation(AdSlidingDrawer drawer) {
		int width = drawer.content.getWidth();
		int step = Math.max(1, width / STEPS);
		boolean closing = drawer.open;
		drawer.offset = closing ? Math.min(width, drawer.offset + step) : Math.max(0, drawer.offset - step);
		if (drawer.offset == (closing ? width : 0)) {
			drawer.animating = false;
			drawer.finish(!closing);
		} else {
			drawer.requestLayout();
			drawer.handler.sendEmptyMessageDelayed(1000, STEP_DELAY_MS);
		}
	}

	private void finish(boolean opened) {
		open = opened;
		offset = opened ? 0 : content.getWidth();
		requestLayout();
		if (opened && openListener != null)
			openListener.onOpened();
		else if (!opened && closeListener != null)
			closeListener.onClosed();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int contentWidth = content.getMeasuredWidth();
		if (!open && !animating)
			offset = contentWidth;
		content.layout(-offset, 0, contentWidth - offset, content.getMeasuredHeight());
		handle.layout(contentWidth - offset, 0, contentWidth - offset + handle.getMeasuredWidth(),
				handle.getMeasuredHeight());
	}
}
