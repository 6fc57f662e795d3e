/*
 * Room entity storing one alarm sound per switch category: switchCategory is the primary key, so
 * each category has at most one row; soundPath holds the sound and is_localasset starts out true.
 */
package com.cynebex.btkey.db.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "alarmsoundsettings")
public class AlarmSoundSettings {
    @PrimaryKey
    private  int switchCategory;
    private String soundPath;
    private boolean is_localasset = true;

    public AlarmSoundSettings(){}
    /**
     * Room builds rows through the no-argument constructor and setters and ignores this one, which
     * presets only the key and leaves soundPath null.
     */
    @Ignore
    public AlarmSoundSettings (int  switchCategory){
        this.switchCategory=switchCategory;
    }
    public int getSwitchCategory() {
        return switchCategory;
    }

    public void setSwitchCategory(int switchCategory) {
        this.switchCategory = switchCategory;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public boolean isIs_localasset() {
        return is_localasset;
    }

    public void setIs_localasset(boolean is_localasset) {
        this.is_localasset = is_localasset;
    }
}
