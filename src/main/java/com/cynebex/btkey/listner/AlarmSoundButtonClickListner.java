package com.cynebex.btkey.listner;

/**
 * Callback for an alarm-sound button, passing the category, the button type and the button status.
 */
public interface AlarmSoundButtonClickListner
{
    void alarmSoundButtonClick(int categoryType, int buttonType, int buttonStatus);
}
