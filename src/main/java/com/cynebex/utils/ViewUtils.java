package com.cynebex.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Fades views in and out.
 */
public final class ViewUtils {

    private static final int FADE_DURATION = 300;

    /** Fades the view out, then sets it GONE. */
    public static void fadeOutView(final View view) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(FADE_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                        view.animate().setListener(null);
                    }
                });
    }

    /** Makes the view VISIBLE and fades it in from transparent. */
    public static void fadeInView(final View view) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(FADE_DURATION).setListener(null);
    }

    /** Fades out the first view and fades in the second in its place. */
    public static void switchViews(final View hide, final View show) {
        fadeOutView(hide);
        fadeInView(show);
    }
}
