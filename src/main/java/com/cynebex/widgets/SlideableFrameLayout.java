/*
 * Moves a FrameLayout by a fraction of its own size: an x fraction of 0.5 on a view 400 px wide
 * sets a translation of 200 px. While the view has no width or height yet, the fraction is stored
 * and one pre-draw listener is registered; before the next draw it applies both stored fractions.
 * The x and y setters share that single listener field, so only one is pending at a time. The
 * constructors apply the default fractions of 0, which schedules that first pass.
 */
package com.cynebex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SlideableFrameLayout extends FrameLayout
{
	/**
	 * Stored even when the view cannot be moved yet, so the pre-draw pass and the getter both see
	 * the latest value.
	 */
	private float xFraction = 0;
	private float yFraction = 0;

	/**
	 * Non-null only while a deferred re-apply is waiting; this stops repeated calls from stacking
	 * listeners.
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

	public float getXFraction()
	{ return this.xFraction; }

	public float getYFraction()
	{ return this.yFraction; }

	public void setXFraction(float xFraction)
	{
		this.xFraction = xFraction;

		int width = getWidth();
		// A width of 0 means there is no layout yet, so the translation would always be 0; the
		// work is put off until just before drawing.
		if(width == 0)
		{
			if(preDrawListener == null)
			{
				preDrawListener = new ViewTreeObserver.OnPreDrawListener()
				{
					@Override
					public boolean onPreDraw()
					{
						getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
						// Cleared so a later zero-size call can wait again, and both fractions are
						// re-applied because x and y share this one listener.
						preDrawListener = null;
						setXFraction(SlideableFrameLayout.this.xFraction);
						setYFraction(SlideableFrameLayout.this.yFraction);
						// Returning true lets the pending draw go ahead.
						return true;
					}
				};

				getViewTreeObserver().addOnPreDrawListener(preDrawListener);
			}
			// Returns without translating; the pending listener will call this method again with
			// the stored value.
			return;
		}

		// Translation is in pixels, so width 300 with fraction -1 moves the view fully off to the
		// left.
		setTranslationX((width * xFraction));
	}

	public void setYFraction(float yFraction)
	{
		this.yFraction = yFraction;
		int height = getHeight();

		// Same deferral as for x; if a listener is already pending from either setter, the stored
		// y is picked up when it runs.
		if(height == 0)
		{
			if(preDrawListener == null)
			{
				preDrawListener = new ViewTreeObserver.OnPreDrawListener()
				{
					@Override
					public boolean onPreDraw()
					{
						getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
						preDrawListener = null;
						setXFraction(SlideableFrameLayout.this.xFraction);
						setYFraction(SlideableFrameLayout.this.yFraction);
						return true;
					}
				};
				getViewTreeObserver().addOnPreDrawListener(preDrawListener);
			}
			return;
		}
		setTranslationY((height * yFraction));
	}

	public SlideableFrameLayout(Context context)
	{
		super(context);

		// Width is 0 at construction, so these calls register the pre-draw listener rather than
		// translating.
		this.setXFraction(this.xFraction);
		this.setYFraction(this.yFraction);
	}

	public SlideableFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setXFraction(this.xFraction);
		this.setYFraction(this.yFraction);
	}

	public SlideableFrameLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.setXFraction(this.xFraction);
		this.setYFraction(this.yFraction);
	}
}
