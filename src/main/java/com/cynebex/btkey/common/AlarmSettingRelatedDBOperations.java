/*
 * Reads and writes alarm-sound rows, keyed by switch category, through the DAO that DBReference
 * returns. Each method either looks a row up or builds an AlarmSoundSettings, then hands it to
 * exactly one DAO call. Every call reaches the database through the Context given to the
 * one-argument constructor. With the no-argument constructor, each method passes a null Context to
 * DBReference.
 */
package com.cynebex.btkey.common;

import android.content.Context;

import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.AlarmSoundSettings;

public class AlarmSettingRelatedDBOperations {
    private Context context;
    public AlarmSettingRelatedDBOperations() {
    }

    public AlarmSettingRelatedDBOperations(Context context) {
        this.context = context;
    }

    public  AlarmSoundSettings getAlarmSoundOnCategory(int switch_category){

        return  DBReference.getDBReference(context).btOperationDAO().getAlarmSoundBasedOnCategory(switch_category);
    }

    /**
     * Seeds a row with the AlarmSoundSettings constructor that takes only a category value, here
     * DEFAULT. Any other fields keep whatever that constructor sets.
     */
    public void insertDefaultCategoryAssetSound(){
        AlarmSoundSettings alarmSoundSettings=new AlarmSoundSettings(BLEConstantUtils.AlarmSettings.DEFAULT.getVal());

        DBReference.getDBReference(context).btOperationDAO().insertAlarmSound(alarmSoundSettings);
    }

    public void insertMultiCategoryAssetSound(){
        AlarmSoundSettings alarmSoundSettings=new AlarmSoundSettings(BLEConstantUtils.AlarmSettings.MULTI.getVal());

        DBReference.getDBReference(context).btOperationDAO().insertAlarmSound(alarmSoundSettings);
    }

    /**
     * Stores a user-chosen file path as the sound for a new category and marks it as not a local
     * asset.
     */
    public void insertNewCategoryWithSound(int category,String new_filepath){
        AlarmSoundSettings alarmSoundSettings=new AlarmSoundSettings();
        alarmSoundSettings.setSwitchCategory(category);
        alarmSoundSettings.setSoundPath(new_filepath);
        alarmSoundSettings.setIs_localasset(false);

        DBReference.getDBReference(context).btOperationDAO().insertAlarmSound(alarmSoundSettings);
    }

    /**
     * Builds a fresh object instead of loading the stored row. The update therefore sends only the
     * category, the path and a false local-asset flag, and any other fields carry the object's
     * defaults.
     */
    public void updateAlarmSound(int switch_category, String file_path){
        AlarmSoundSettings alarmSoundSettings=new AlarmSoundSettings();
        alarmSoundSettings.setSwitchCategory(switch_category);
        alarmSoundSettings.setSoundPath(file_path);
        alarmSoundSettings.setIs_localasset(false);

        DBReference.getDBReference(context).btOperationDAO().updateAlarmSound(alarmSoundSettings);
    }

    public void removeCategorywithSound(int switch_category){
        DBReference.getDBReference(context).btOperationDAO().removeCategorywithSound(switch_category);
    }

    /**
     * Keeps the category row but sets its path to an empty string and its local-asset flag to
     * true. By contrast, removeCategorywithSound deletes the row.
     */
    public void onlyRemoveSoundPath(int switch_category){
        AlarmSoundSettings alarmSoundSettings=new AlarmSoundSettings();
        alarmSoundSettings.setSwitchCategory(switch_category);
        alarmSoundSettings.setSoundPath("");
        alarmSoundSettings.setIs_localasset(true);

        DBReference.getDBReference(context).btOperationDAO().updateAlarmSound(alarmSoundSettings);

    }
}
