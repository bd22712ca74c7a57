/*
 * TextView that always claims focus so focus-driven behaviour such as a marquee keeps running, and
 * that ignores any loss of focus.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context) {
		super(context);
	}

	public ScrollingTextView(Context context, AttributeSet attr) {
	    super(context, attr);
	}
	
	public ScrollingTextView(Context context, AttributeSet attr, int defStyle) {
	    super(context, attr, defStyle);
	}
	
	@Override
	public boolean isFocused() {
	    // Returns true even when the view has no focus.
	    return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Only gaining focus reaches super; losing focus is swallowed, so the view never reacts to
		// it.
		if(focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
	    if(focused) {
	    	super.onWindowFocusChanged(focused);
	    }
	}
}
