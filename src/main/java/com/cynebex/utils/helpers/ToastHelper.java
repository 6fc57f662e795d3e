/*
 * Shows toasts with a custom layout holding the message and the application icon, placed at the
 * bottom centre with a padding from resources. Only one toast is kept in sToast; each new toast
 * cancels the one before it, so messages replace each other instead of queueing. Resource-id and
 * String variants both end in the private String method, and debugToast shows a long toast only in
 * debug builds.
 */
package com.cynebex.utils.helpers;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynebex.utils.AwesomeApplication;
import com.cynebex.utils.R;
import com.cynebex.utils.ResourceUtils;

/**
 * Helper class for Toasts
 */
public final class ToastHelper {

    /**
     * Holds the last toast shown, so the next call can cancel it.
     */
    private static Toast sToast;

    public static void debugToast( String text ) {
        if (BuildConfigHelper.DEBUG) {
            toast(text, true);
        }
    }

    public static void shortToast( int textId ) {
        toast(textId, false);
    }

    public static void longToast( int textId ) {
        toast(textId, true);
    }

    public static void shortToast( String text ) {
        toast(text, false);
    }

    public static void longToast( String text ) {
        toast(text, true);
    }

    private static void toast( int textId, boolean isLongDuration ) {
        toast(ResourceUtils.getString(textId), isLongDuration);
    }

    private static void toast( String text, boolean isLongDuration ) {
        if (sToast != null) {
            sToast.cancel();
        }

        final View toastLayout = ServiceHelper.getGlobalLayoutInflater()
                .inflate(R.layout.toast_layout, null);

        // setElevation exists only from API 21, so older versions show the layout without a
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toastLayout.setElevation(10.0F);
        }

        // toast_layout must contain views with these two ids, because both are used right away.
        final TextView message = (TextView) toastLayout.findViewById(android.R.id.message);
        final ImageView actionIcon = (ImageView) toastLayout.findViewById(R.id.toastImage);

        actionIcon.setImageDrawable(ResourceUtils.getApplicationIcon());
        message.setText(text);

        // The offset moves the toast up from the bottom edge, and horizontal gravity keeps it
        // centred.
        final int bottomOffset =
                ResourceUtils.getDimensionPixelSize(R.dimen.toast_bottom_padding);

        sToast = new Toast(AwesomeApplication.get());
        sToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottomOffset);
        sToast.setDuration(!isLongDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        sToast.setView(toastLayout);
        sToast.show();
    }
}
