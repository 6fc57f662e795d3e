/*
 * Gives a ListView access to its overscroll glow objects so callers can recolor them. Each
 * constructor, after the superclass has finished, looks up AbsListView's private top and bottom
 * glow fields by reflection and keeps the results. The color setters, single or combined, act only
 * on glows that were found. getViewByPosition turns an adapter position into the matching
 * on-screen child, or null when that row is not visible.
 */
package com.cynebex.utils.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.ListView;

import com.cynebex.utils.Log;
import com.cynebex.utils.ResourceUtils;

import java.lang.reflect.Field;

public class AwesomeListView extends ListView
{
	/**
	 * Exact names of the private glow fields in AbsListView that the reflection lookup reads.
	 */
	private static final String TOP_EDGE = "mEdgeGlowTop";
	private static final String BOTTOM_EDGE = "mEdgeGlowBottom";

	private EdgeEffect mTopEdge;
	private EdgeEffect mBottomEdge;

	public EdgeEffect getTopEdge() { return mTopEdge; }
	public EdgeEffect getBottomEdge() { return mBottomEdge; }

	private void retrieveEdgeEffects()
	{
		mTopEdge = retrieveEdgeEffect(TOP_EDGE);
		mBottomEdge = retrieveEdgeEffect(BOTTOM_EDGE);
	}
	/**
	 * Yields null below Lollipop, when the field cannot be found or read (the error is logged), or
	 * when its value is not an EdgeEffect.
	 */
	private EdgeEffect retrieveEdgeEffect(String edge)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			try
			{
				// getDeclaredField only sees fields declared on the named class, so AbsListView is
				// named rather than ListView.
				Field field = AbsListView.class.getDeclaredField(edge);
				field.setAccessible(true);
				Object object = field.get(this);
				if(object != null && object instanceof EdgeEffect) return (EdgeEffect)object;
			}
			catch (Exception e) { Log.error(this, e); }
		}
		return null;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setTopEdgeEffectColorRes(@ColorRes int id)
	{
		setTopEdgeEffectColor(ResourceUtils.getColor(id));
	}
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setTopEdgeEffectColor(int color)
	{
		// Skipped when the top glow could not be retrieved, so the call has no effect then.
		if(mTopEdge != null) mTopEdge.setColor(color);
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setBottomEdgeEffectColorRes(@ColorRes int id)
	{
		setBottomEdgeEffectColor(ResourceUtils.getColor(id));
	}
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setBottomEdgeEffectColor(int color)
	{
		if(mBottomEdge != null) mBottomEdge.setColor(color);
	}
	/**
	 * Sets the same color on both glows through the two single-edge setters.
	 */
	public void setEdgeEffectColors(int color)
	{
		setTopEdgeEffectColor(color);
		setBottomEdgeEffectColor(color);
	}

	public View getViewByPosition(int pos)
	{
		final int firstPos = getFirstVisiblePosition();
		final int lastPos = getLastVisiblePosition();

		// Child indices count from the first visible row; if rows 4 to 9 are shown, position 6 is
		// child 2 and position 3 yields null.
		if(pos < firstPos || pos > lastPos) return null;
		else return getChildAt(pos - firstPos);
	}

	public AwesomeListView(Context context)
	{
		super(context);
		// Runs after super() so the superclass fields exist on this instance before they are read.
		retrieveEdgeEffects();
	}
	public AwesomeListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		retrieveEdgeEffects();
	}
	public AwesomeListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		retrieveEdgeEffects();
	}
}
