/*
 * Callback passing one int option index for the passcode setting.
 */
package com.cynebex.btkey.listner;

public interface PasscodeSettingsListner
{
    void setPasscodeOption(int index);
}
