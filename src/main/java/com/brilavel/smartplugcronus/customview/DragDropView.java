/*
 * Hosts image views that the user can drag with one finger. AddDraggableView gives an ImageView a
 * size and a top-left margin offset, attaches the shared touch listener and adds it to this
 * FrameLayout. From then on the listener moves the view by rewriting its top and left margins on
 * every move and on release, and it changes the view's size on press and on release.
 */
package com.brilavel.smartplugcronus.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class DragDropView extends FrameLayout {

	/**
	 * view拖拽的监听事件
	 */
	private OnTouchListener OnTouchToDrag = new OnTouchListener()
	{
		// One listener object serves every view added through AddDraggableView. Returning true for
		// every action keeps the rest of the gesture coming to this view after the down event.
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			FrameLayout.LayoutParams dragParam = (FrameLayout.LayoutParams) v.getLayoutParams();
			// Holds this layout's screen position, so raw screen coordinates can be turned into
			// margins relative to the layout.
			int[] parentLoc = new int[2];
			((View) v.getParent()).getLocationOnScreen(parentLoc);
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN :
					// Pressing shrinks the view to 100 by 100 pixels and releasing sets 150 by
					// 150, whatever size was given when it was added.
					dragParam.height = 100;
					dragParam.width = 100;
					v.setLayoutParams(dragParam);
					break;
				case MotionEvent.ACTION_UP :
					dragParam.height = 150;
					dragParam.width = 150;
					// Puts the view's bottom edge at the finger and centres it horizontally. Raw
					// coordinates are screen-relative, so the layout's own screen offset is
					// subtracted.
					dragParam.topMargin = (int) event.getRawY() - parentLoc[1] - v.getHeight();
					dragParam.leftMargin = (int) event.getRawX() - parentLoc[0] - v.getWidth()/2;
					v.setLayoutParams(dragParam);
					break;
				case MotionEvent.ACTION_MOVE :
					// Same placement as on release. For example, raw Y 500, layout at screen Y 100
					// and view height 100 give topMargin 300.
					dragParam.topMargin = (int) event.getRawY() - parentLoc[1] - v.getHeight();
					dragParam.leftMargin = (int) event.getRawX() - parentLoc[0] - v.getWidth()/2;

					v.setLayoutParams(dragParam);
					break;
				default :
					break;
			}
			return true;
		}
	};

	
	public DragDropView(Context context) {
		super(context);
	}

	public DragDropView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragDropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void AddDraggableView(View draggableObject, int x, int y, int width, int height) {
		FrameLayout.LayoutParams lpDraggableView = new FrameLayout.LayoutParams(width,height);
		lpDraggableView.gravity = Gravity.TOP;
		lpDraggableView.leftMargin = x;
		lpDraggableView.topMargin = y;
		// A view that is not an ImageView is neither added nor made draggable.
		if ((draggableObject instanceof ImageView) == true) {
			ImageView ivDrag = (ImageView) draggableObject;
			ivDrag.setLayoutParams(lpDraggableView);
			ivDrag.setOnTouchListener(OnTouchToDrag);
			this.addView(ivDrag);
		}
	}
}
