/*
 * Chooses which warning-sound service should be playing, based on two boolean flags in the app's
 * private preferences, and starts or stops three services to match. decideAlarmSound reads the
 * flags and maps them to one of four cases: none, only the kids flag, only the bluetooth flag, or
 * both. When both flags are set, the multi-switch service starts instead of the two single ones.
 * Each case stops the services that must not play before starting the one that should, and each
 * public helper builds an explicit Intent for one service class.
 */
package com.cynebex.btkey.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cynebex.btkey.services.PlayBTSwitchWarningSoundServices;
import com.cynebex.btkey.services.PlayKidsSwitchWarningSoundServices;
import com.cynebex.btkey.services.PlayMultiSwitchWarningSoundServices;
import com.cynebex.log.LOG;

public class TriggerAlarmSound {

    private static final String TAG = "TriggerAlarmSound";

    /**
     * Set only by the Context constructor. decideAlarmSound needs this and the preferences, so an
     * instance from the no-argument constructor can only use the helpers that take their own
     * Context.
     */
    private Context context;
    private SharedPreferences mSharedPreferences;

    public TriggerAlarmSound() {
    }

    public TriggerAlarmSound(Context context) {
        this.context = context;
        // A missing key reads as false in decideAlarmSound, so a preferences file without either
        // flag falls into the stop-everything case.
        mSharedPreferences = context.getApplicationContext().getSharedPreferences("com.cynebex.keycut", Context.MODE_PRIVATE);
    }

    public void decideAlarmSound() {
        boolean showBtAlarm = mSharedPreferences.getBoolean("btswitchDisconnectedAlermNeedToShow", false);
        boolean showKidsAlarm = mSharedPreferences.getBoolean("kidsswitchDisconnectedAlermNeedToShow", false);
        if (!showBtAlarm && !showKidsAlarm) {
            LOG.log(TAG, "Stop all alarm");
            stopBTSwitchWarningSoundService(context);
            stopKidsSwitchWarningSoundService(context);
            stopMultiSwitchWarningSoundService(context);
        } else if (!showBtAlarm && showKidsAlarm) {
            LOG.log(TAG, "kids alarm need to show");
            stopBTSwitchWarningSoundService(context);
            stopMultiSwitchWarningSoundService(context);
            startKidsSwitchWarningSoundService(context);
        } else if (showBtAlarm && !showKidsAlarm) {
            LOG.log(TAG, "bt switch alarm need to show");
            stopKidsSwitchWarningSoundService(context);
            stopMultiSwitchWarningSoundService(context);
            startBTSwitchWarningSoundService(context);
        } else if (showBtAlarm && showKidsAlarm) {
            // With both flags set, the two single services are stopped and one combined service
            // plays, rather than two sounds at once.
            LOG.log(TAG, "both alarm need to show, Multi alarm need to start");
            stopBTSwitchWarningSoundService(context);
            stopKidsSwitchWarningSoundService(context);
            startMultiSwitchWarningSoundService(context);
        }
    }

    public void startBTSwitchWarningSoundService(Context context) {
        // Calling startService on a service that is already running delivers another start command
        // to the same instance rather than creating a second one.
        Intent startService = new Intent(context, PlayBTSwitchWarningSoundServices.class);
        context.startService(startService);
    }

    public void stopBTSwitchWarningSoundService(Context context) {
        Intent stopService = new Intent(context, PlayBTSwitchWarningSoundServices.class);
        context.stopService(stopService);
    }

    public void startKidsSwitchWarningSoundService(Context context) {
        Intent startService = new Intent(context, PlayKidsSwitchWarningSoundServices.class);
        context.startService(startService);
    }

    public void stopKidsSwitchWarningSoundService(Context context) {
        Intent stopService = new Intent(context, PlayKidsSwitchWarningSoundServices.class);
        context.stopService(stopService);
    }

    public void startMultiSwitchWarningSoundService(Context context) {
        Intent startService = new Intent(context, PlayMultiSwitchWarningSoundServices.class);
        context.startService(startService);
    }

    public void stopMultiSwitchWarningSoundService(Context context) {
        Intent stopService = new Intent(context, PlayMultiSwitchWarningSoundServices.class);
        context.stopService(stopService);
    }
}
