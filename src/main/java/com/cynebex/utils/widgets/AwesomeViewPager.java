/*
 * Reaches into ViewPager to get the platform EdgeEffect objects behind its left and right
 * overscroll glows, so their colors can be set. The lookup happens once per constructor by
 * reflection in two steps: ViewPager's private edge field holds a wrapper object, and that
 * wrapper's own mEdgeEffect field holds the EdgeEffect. The color setters use the cached results
 * and skip any edge that could not be found.
 */
package com.cynebex.utils.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

import com.cynebex.utils.Log;
import com.cynebex.utils.ResourceUtils;

import java.lang.reflect.Field;

public class AwesomeViewPager extends ViewPager
{
	/**
	 * Private field names in ViewPager; each holds a wrapper rather than the EdgeEffect itself.
	 */
	private static final String LEFT_EDGE = "mLeftEdge";
	private static final String RIGHT_EDGE = "mRightEdge";

	private EdgeEffect mLeftEdge;
	private EdgeEffect mRightEdge;

	public EdgeEffect getLeftEdge() { return mLeftEdge; }
	public EdgeEffect getRightEdge() { return mRightEdge; }

	private void retrieveEdgeEffects()
	{
		mLeftEdge = retrieveEdgeEffect(LEFT_EDGE);
		mRightEdge = retrieveEdgeEffect(RIGHT_EDGE);
	}
	/**
	 * Any exception along the two-step reflection path is logged and turns into null, and null is
	 * also returned below Lollipop.
	 */
	private EdgeEffect retrieveEdgeEffect(String edge)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			try
			{
				Field field = ViewPager.class.getDeclaredField(edge);
				field.setAccessible(true);

				Object object = field.get(this);
				// The wrapper's class is taken at run time, and its mEdgeEffect field is the one
				// that holds the EdgeEffect.
				Field originField = object.getClass().getDeclaredField("mEdgeEffect");
				originField.setAccessible(true);
				Object originObject = originField.get(object);

				if(originObject != null && originObject instanceof EdgeEffect) return (EdgeEffect)originObject;
			}
			catch (Exception e) { Log.error(this, e); }
		}
		return null;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setLeftEdgeEffectColorRes(@ColorRes int id)
	{
		setLeftEdgeEffectColor(ResourceUtils.getColor(id));
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setLeftEdgeEffectColor(int color)
	{
		// Does nothing when the left glow was not retrieved.
		if(mLeftEdge != null) mLeftEdge.setColor(color);
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setRightEdgeEffectColorRes(@ColorRes int id)
	{
		setRightEdgeEffectColor(ResourceUtils.getColor(id));
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setRightEdgeEffectColor(int color)
	{
		if(mRightEdge != null) mRightEdge.setColor(color);
	}
	/**
	 * Sets one color on the left and right glow together.
	 */
	public void setEdgeEffectColors(int color)
	{
		setLeftEdgeEffectColor(color);
		setRightEdgeEffectColor(color);
	}

	public AwesomeViewPager(Context context)
	{
		super(context);
		// Glow fields are read after super() has set up the pager.
		retrieveEdgeEffects();
	}
	public AwesomeViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		retrieveEdgeEffects();
	}
}
