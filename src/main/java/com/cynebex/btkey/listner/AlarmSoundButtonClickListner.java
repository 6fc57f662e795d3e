package com.cynebex.btkey.listner;

/**
 * Callback for an alarm-sound button, passing the category and both sound-source codes.
 */
public interface AlarmSoundButtonClickListner
{
    void alarmSoundButtonClick(int categoryType, int SOUND_FROM_DEVICE, int SOUND_FROM_ASSET);
}
