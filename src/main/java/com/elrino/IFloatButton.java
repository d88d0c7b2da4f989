/*
 * A RelativeLayout base whose subclasses build their content in createui(), and which can be
 * dragged inside its parent when touch events are passed to ___onTouchEvent. A down event records
 * the pointer's screen position and the parent's size. Each move shifts the view by the pointer
 * delta, clamped to the parent, then stores the new position.
 */
package com.elrino;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class IFloatButton
extends RelativeLayout
{
	public String LOGTAG = "droidvm";
	protected Context context;
	private int lastY;
	private int lastX;
	private int parentWidth;
	private int parentHeight;
	/**
	 * Kept across events: set on each move and read when choosing the return value, so an up after
	 * a drag still returns true.
	 */
	private boolean isDrag;
	
	public IFloatButton(Context context){
		this(context, null, 0);
	}
    public IFloatButton(Context context, AttributeSet attrs){
    	this(context,attrs,0);
    }

	public IFloatButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Runs inside the constructor chain, before subclass field initialisers have run.
		createui();
	}
     
	/**
	 * call to create ui objects
	 */
    public abstract void createui();
       
	/**
	 * Moves the button inside its parent while it is dragged.
	 */
	public boolean ___onTouchEvent(MotionEvent event) {
		boolean moved=false;
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN: {

				setPressed(true);
				isDrag = !true;
				getParent().requestDisallowInterceptTouchEvent(true);
				lastX = rawX ;
				lastY = rawY ;
				if(getParent()!=null){
					View parentView=(View)getParent();
					parentHeight=parentView.getHeight();
					parentWidth=parentView.getWidth();
				}
				Log.i(LOGTAG,"parentHeight: "+parentHeight);
				Log.i(LOGTAG," parentWidth: "+parentWidth);

			}
			break;

			case MotionEvent.ACTION_UP: {

				// Only a tap without any drag leaves the view pressed.
				setPressed(isDrag ? false : true);

			}
			break;

			case MotionEvent.ACTION_MOVE: {

				// Moves are ignored unless the last down event saw a parent with nonzero size.
				isDrag= parentHeight > 0 && parentWidth > 0;
				if (isDrag) {

					int dx = rawX - lastX;
					int dy = rawY - lastY;
					// The cast truncates, but any nonzero dx or dy gives at least 1, so the check
					// is whether the pointer moved at all.
					float distance = (int) Math.sqrt(dx * dx + dy * dy);
					isDrag = (distance > 0);

					if (isDrag) {

						// For example, getX 10 and dx 5 give 15. With a parent 300 wide and a view
						// 50 wide, 260 would be clamped to 250.
						float x = getX() + dx  ;
						float y = getY() + dy  ;

						// Clamps the button fully inside the parent.
						if (x < 0) {

							x = 0;

						} else if (x > parentWidth - getWidth()) {

							x = parentWidth - getWidth();

						}

						if (y < 0) {

							y = 0;

						} else if (y > parentHeight - getHeight()) {

							y = parentHeight - getHeight();

						}
						setX(x);
						setY(y);
						// Each later delta is measured from the last applied position.
						lastX = rawX;
						lastY = rawY;

					}

				}

			}
			break;

		}
       if(isDrag || moved){
		return true;
       }
     return super.onTouchEvent(event);
	}

}
