/*
 * Draggable icon shown in its own window that snaps to the left or right screen edge when released
 * and remembers where it was. The constructor configures the layout params supplied by the
 * application object and restores position and side from PreferebceManager. onTouchEvent records
 * the finger offset on down and moves the window while dragging. On up it either snaps and saves
 * or, if no drag happened, calls the listener stored by setOnClickListener. The view must already
 * be added to the window manager, since updateViewPosition only updates an attached view's layout.
 */
package com.valtaren.platform.android.ui.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valtaren.exception.ExceptionApplacation;
import com.valtaren.platform.android.utils.FindViewByIdUtils;

public class FloatView extends ImageView {
	
	private WindowManager windowManager;
	/**
	 * These params come from the application object, so other code holding that object sees the
	 * same values.
	 */
	private WindowManager.LayoutParams windowManagerParams; 
	
	private float x;
	private float y;
	/**
	 * Finger offset inside the view at touch-down, subtracted when moving so the view does not
	 * jump under the finger.
	 */
	private float mTouchX;
	private float mTouchY;
	
	/**
	 * Set only when a move event passes the edge check; on release it decides between snapping and
	 * clicking.
	 */
	private boolean isMove = false;
	private boolean isRight = false;
	private PreferebceManager mPreferenceManager = null;
	
	private View.OnClickListener mClickListener;
	
	private Activity act;
	
	public FloatView(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		act = (Activity) context;
		windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE); 
		windowManagerParams = ((ExceptionApplacation)getContext().getApplicationContext()).getWindowParams();
		
		mPreferenceManager = new PreferebceManager(getContext());
		windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE; //设置window type 
		windowManagerParams.format = PixelFormat.RGBA_8888; //设置图片格式，效果为背景透明 
		// Not focusable and not touch-modal, so key input and touches outside the icon still reach
		// the windows behind it.
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; 
		
		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP; //调整悬浮窗口至左上角 
		windowManagerParams.x = (int) mPreferenceManager.getFloatX();
		windowManagerParams.y = (int) mPreferenceManager.getFloatY();

		windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT; //设置悬浮窗口长宽数据 
		windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT; 
		

		isRight = mPreferenceManager.isDisplayRight();
		if (isRight) {
			setImageResource(FindViewByIdUtils.getDrawable(act, "float_image"));
		} else {
			setImageResource(FindViewByIdUtils.getDrawable(act, "float_image"));
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		Rect frame = new Rect();  
		getWindowVisibleDisplayFrame(frame);  
		int statusBarHeight = frame.top;  
		
		System.out.println("statusBarHeight:" + statusBarHeight);
		
		x = event.getRawX();
		// Subtracting the visible frame's top shifts raw screen y into coordinates that start
		// below the status bar.
		y = event.getRawY() - statusBarHeight;
		int mWindowWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				mTouchX = event.getX();
				mTouchY = event.getY();
				isMove = false;
				if (isRight) {
					setImageResource(FindViewByIdUtils.getDrawable(act, "float_image"));
				} else {
					setImageResource(FindViewByIdUtils.getDrawable(act, "float_image"));
				}
				break;
	
			case MotionEvent.ACTION_UP:
				if (isMove) {
					isMove = false;
					// Integer division is used here: with a width of 1080, a release at x 300 is
					// left of 540, so the icon snaps to x 0 and isRight becomes false.
					float midLine = mWindowWidth / 2;
					if (x <= midLine) {
						setImageResource(FindViewByIdUtils.getDrawable(act, "float_image"));
						x = 0;
						isRight = false;
					} else {
						setImageResource(FindViewByIdUtils.getDrawable(act, "float_image"));
						x = mWindowWidth;
						isRight = true;
					}
					updateViewPosition();
					// The saved x is the snapped edge and the saved y is the release point; the
					// constructor reads both back next time.
					mPreferenceManager.setFloatX(x);
					mPreferenceManager.setFloatY(y);
					mPreferenceManager.setDisplayRight(isRight);
				} else {
					if (isRight) {
						setImageResource(FindViewByIdUtils.getDrawable(act, "float_image"));
					} else {
						setImageResource(FindViewByIdUtils.getDrawable(act, "float_image"));
					}
					if(mClickListener != null) {
						mClickListener.onClick(this);
					}
				}
				
				// Reset so that a later move without a fresh down uses no stale offset.
				mTouchY = mTouchX = 0;
				break;
	
			case MotionEvent.ACTION_MOVE:
				// Drags are ignored within 100 px of either side: on a 1080 px screen, only x
				// above 100 and below 980 moves the window and counts as a drag.
				if (x > 100 && mWindowWidth - x > 100) {
					isMove = true;
					setImageResource(FindViewByIdUtils.getDrawable(act, "float_image"));
					updateViewPosition();
				}
				break;
		}
		return true;
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mClickListener = l;
	}
	
	
	private void updateViewPosition() {
		// Places the window so the touch point keeps its original offset from the view's top-left
		// corner.
		windowManagerParams.x = (int) (x - mTouchX);
		windowManagerParams.y = (int) (y - mTouchY);
		windowManager.updateViewLayout(this, windowManagerParams);
	}
}
