package com.cynebex.btkey.common;

/**
 * The int codes of the BLE key screens, stored in the database and passed in intents and
 * listeners. Callers compare them through getVal().
 */
public class BLEConstantUtils {

    /**
     * Alarm sound categories, the primary key of alarmsoundsettings. RESTORE_DEFAULT is the list
     * row that resets the others.
     */
    public enum AlarmSettings {
        BLUETOOTH_MSWITCH(1), KIDS_MSWITCH(2), DEFAULT(3), MULTI(4), RESTORE_DEFAULT(5);
        private int val;

        AlarmSettings(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    /**
     * Buttons of a sound row. A row tap reports -1, so no button may use it.
     */
    public enum AlarmSettingsButton {
        ADD(1), DELETE(2), PLAY(3);
        private int val;

        AlarmSettingsButton(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    /**
     * What a play button press asks for; NA for the other buttons.
     */
    public enum AlarmButtonStatus {
        NA(0), PLAY(1), STOP(2);
        private int val;

        AlarmButtonStatus(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    public enum AlarmSettingsSections {
        CUSTOM(0), DEFAULT(1);
        private int val;

        AlarmSettingsSections(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    /**
     * bledevices.connectedStatus. Readers use -1 for "no status given".
     */
    public enum ConnectionState {
        NEW_DEVICE(0), CONNECTED(1), SAVED(2);
        private int val;

        ConnectionState(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    /**
     * How a connection ended: out of range (NORMAL) or forgotten by the user (FORCE). Readers use
     * -1 for "not given".
     */
    public enum ConnectionEstablishType {
        NORMAL_DISCONNECT(0), FORCE_DISCONNECT(1);
        private int val;

        ConnectionEstablishType(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    /**
     * bledevices.switchCategory and the active category of the main screen. 0 means none chosen,
     * -1 not given.
     */
    public enum SwitchCategory {
        M_SWITCH(1), BT_SWITCH(2), KIDS_SWITCH(3);
        private int val;

        SwitchCategory(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    public enum LostType {
        LOCAL_LOST(0), GLOBAL_LOST(1);
        private int val;

        LostType(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    /**
     * bledevices.localLostType and globalLostType. The DAO's misplaced-list SQL takes 1 as "in the
     * list", and a new device (0) is in neither list.
     */
    public enum LostStatus {
        ADDED_TO_LOCAL_LOST(1), REMOVE_FROM_LOCAL_LOST(0), ADDED_TO_GLOBAL_LOST(1), REMOVE_FROM_GLOBAL_LOST(0);
        private int val;

        LostStatus(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    public enum RenameDialogAction {
        CANCEL(0), UPDATE(1);
        private int val;

        RenameDialogAction(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    /**
     * Outcomes of the screen-lock check and of the security settings screen.
     */
    public enum PasscodeSettings {
        UNLOCK_SUCCESS(0), UNLOCK_FAIL(1), PASSCODE_ENABLE(2), PASSCODE_DISABLE(3);
        private int val;

        PasscodeSettings(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }
}
