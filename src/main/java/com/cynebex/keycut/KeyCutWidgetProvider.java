/*
 * Widget whose button sends a package-scoped broadcast back to this provider. onReceive turns that
 * broadcast into a play/pause media key press. The press is sent as a down event, then after a
 * short pause an up event, both as ordered broadcasts limited to this package.
 */
package com.cynebex.keycut;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.cynebex.utils.Log;

public class KeyCutWidgetProvider extends AppWidgetProvider
{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        for (int appWidgetId : appWidgetIds)
        {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Gives every widget id the same layout and shared PendingIntent, so each instance triggers
     * the same broadcast.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setOnClickPendingIntent(R.id.btn, getLaunchPendingIntent(context));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * A broadcast to this package (on O+ a manifest receiver gets no implicit one) with request
     * code 0 and no flags, so all widget instances share one PendingIntent.
     */
    private static PendingIntent getLaunchPendingIntent(Context context)
    {
        Intent intent = new Intent("com.cynebex.actions.keycut.WIDGET_PRESSED").setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }


    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent)
    {
        // Calling super first keeps the standard widget actions, such as updates, dispatched to
        // onUpdate.
        super.onReceive(context, intent);

        if (intent.getAction().equals("com.cynebex.actions.keycut.WIDGET_PRESSED"))
            sendMediaKey(context);
    }

    /**
     * Sends the down event, waits 50 ms on the calling thread, then sends the up event, each with
     * uptime-based timestamps and addressed only to this package; if the sleep is interrupted, the
     * error is logged and the up event is still sent.
     */
    private void sendMediaKey(Context context)
    {
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        downIntent.setPackage(context.getPackageName());
        long downTime = SystemClock.uptimeMillis();
        KeyEvent downEvent = new KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
        context.sendOrderedBroadcast(downIntent, null);

        try
        {
            Thread.sleep(50);
        }
        catch (Exception e)
        {
            Log.error(this, e);
        }

        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        upIntent.setPackage(context.getPackageName());

        long upTime = SystemClock.uptimeMillis();
        KeyEvent upEvent = new KeyEvent(upTime, upTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
        context.sendOrderedBroadcast(upIntent, null);
    }
}
