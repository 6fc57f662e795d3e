/*
 * Shows a running elapsed time that is updated about every 100 ms. A CountDownTimer with a
 * near-endless length drives it, and elapsed time is worked out from how far it has counted down.
 * Stopping folds the elapsed time into a base, so a later start carries on from there. Detaching
 * from the window stops a running timer and marks it to restart on the next attach.
 */
package com.cynebex.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import com.cynebex.utils.StringUtils;
import com.cynebex.widgets.textview.CustomTextView;

public class TimerTextView extends CustomTextView
{
	/**
	 * Long.MAX_VALUE makes the countdown effectively never finish, so onFinish is not reached in
	 * practice.
	 */
	private final long LENGTH = Long.MAX_VALUE;
	private final long INTERVAL = 100;

	private TextCountDownTimer mTimer;
	/**
	 * mBaseTime is elapsed time from earlier runs; mTimeElapsed is base plus the current run,
	 * updated on each tick.
	 */
	private long mTimeElapsed = 0, mBaseTime = 0;
	private boolean mResumeOnAttach = false;

	public void startTimer()
	{
		// Calling this while a timer is running has no effect, so a second start cannot
		// double-count.
		if(mTimer == null)
		{
			mTimer = new TextCountDownTimer(LENGTH, INTERVAL);
			mTimer.start();
		}
	}
	/**
	 * Returns total elapsed milliseconds; when no timer is running it returns the last stored
	 * base.
	 */
	public long stopTimer()
	{
		mResumeOnAttach = false;
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
			mBaseTime = mTimeElapsed;
		}
		return mBaseTime;
	}

	public class TextCountDownTimer extends CountDownTimer
	{
		public TextCountDownTimer(long millisInFuture, long countDownInterval) { super(millisInFuture, countDownInterval); }
		@Override
		public void onTick(long millisUntilFinished)
		{
			// Time run so far is LENGTH minus the time remaining; with base 5000 and 1200 ms into
			// this run, elapsed is 6200.
			mTimeElapsed = mBaseTime + (LENGTH - millisUntilFinished);
			final String timeText = StringUtils.humanReadableTime(mTimeElapsed, false);
			setText(timeText);
		}
		@Override
		public void onFinish() { }
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if(mResumeOnAttach)
		{
			mResumeOnAttach = false;
			startTimer();
		}
	}
	@Override
	protected void onDetachedFromWindow()
	{
		if(mTimer != null)
		{
			stopTimer();
			// Must be set after stopTimer, because stopTimer clears this flag.
			mResumeOnAttach = true;
		}
		super.onDetachedFromWindow();
	}

	public TimerTextView(Context context) { super(context); }
	public TimerTextView(Context context, AttributeSet attrs) { super(context, attrs); }
	public TimerTextView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
