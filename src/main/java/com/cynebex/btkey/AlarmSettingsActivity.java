/*
 * Lets the user pick, preview, remove and restore an alarm sound for each switch category, storing
 * the choice in the database and mirroring it in the button states of a RecyclerView list.
 * onCreate builds the list from SoundListData and seeds asset rows for the default and multi
 * categories. Every button press arrives through alarmSoundButtonClick, which records the category
 * in selectedCategory before calling deleteSound, performFileSearch or the play helpers. Most
 * helpers read selectedCategory instead of taking a parameter, so it must be set before they run,
 * and onActivityResult depends on the value left by the ADD press. updateUI edits the status
 * fields of the shared soundSectionData and pushes them to the adapter, while onResume and stop
 * presses rebuild those states from the database. A single MediaPlayer field holds the playing
 * sound; it is stopped before a new one starts and when the activity stops.
 */
package com.cynebex.btkey;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.cynebex.btkey.adapter.SoundListAdapter;
import com.cynebex.btkey.bean.SoundCategory;
import com.cynebex.btkey.bean.SoundSection;
import com.cynebex.btkey.common.AlarmSettingRelatedDBOperations;
import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.data.SoundListData;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.AlarmSoundSettings;
import com.cynebex.btkey.listner.AlarmSoundButtonClickListner;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter calls back into alarmSoundButtonClick because init registers this activity as its
 * listener.
 */
public class AlarmSettingsActivity extends AppCompatActivity implements AlarmSoundButtonClickListner {
    private static final String TAG = AlarmSettingsActivity.class.getSimpleName();
    private Toolbar toolbar_alarm_settings;
    private ActionBar actionBar;
    private ArrayList<SoundSection> soundSectionData;
    private SoundListAdapter soundListAdapter;
    /**
     * Request code passed with the picker intent and checked again in onActivityResult, so that
     * only results from the sound picker are stored.
     */
    private static final int OPEN_DOCUMENT_REQUEST_CODE = 100;
    /**
     * Acts as the implicit argument of deleteSound, databaseUpdate, getSoundPathfromDB, updateUI
     * and updateDefaultCategorySound, so every caller sets it first.
     */
    int selectedCategory;
    private RecyclerView sound_list;
    /**
     * Player started by the play helpers; stopSound stops and releases it.
     */
    MediaPlayer mediaPlayer;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_settings);
        init();
    }

    /**
     * The adapter gets its listener before it is attached, and the asset rows are seeded here in
     * onCreate, so they already exist when onResume rebuilds the button states from the database.
     */
    private void init() {
        toolbar_alarm_settings = (Toolbar) findViewById(R.id.toolbar_alarm_settings);
        // Do your UI work here
        setSupportActionBar(toolbar_alarm_settings);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The same list instance is later mutated by updateUI and passed back to the adapter, so
        // the two stay in step without a reload.
        soundSectionData = SoundListData.getSoundList(this);
        sound_list = (RecyclerView) findViewById(R.id.recycler_sound_list);
        soundListAdapter = new SoundListAdapter(this, soundSectionData);
        soundListAdapter.setAlarmSoundButtonClickListner(this);
        sound_list.setAdapter(soundListAdapter);
        sound_list.setLayoutManager(new LinearLayoutManager(this));
        sound_list.setHasFixedSize(true);

        insertAssetSoundinDB();

    }

    /**
     * check default and multiple category already have an entry in db or not
     * if they do then the asset won't be inserted
     *
     * @description as these categories have default asset files
     */
    private void insertAssetSoundinDB() {
        // A row is inserted only when no row exists for the category, so repeated launches add no
        // duplicates and a sound already stored for default or multi is not overwritten by the
        // asset.
        AlarmSettingRelatedDBOperations alarmSettingRelatedDBOperations = new AlarmSettingRelatedDBOperations(this);
        AlarmSoundSettings defaultAlarmSound = alarmSettingRelatedDBOperations.getAlarmSoundOnCategory(BLEConstantUtils.AlarmSettings.DEFAULT.getVal());
        if (defaultAlarmSound == null) {
            alarmSettingRelatedDBOperations.insertDefaultCategoryAssetSound();
        }
        AlarmSoundSettings assetMultiSound = alarmSettingRelatedDBOperations.getAlarmSoundOnCategory(BLEConstantUtils.AlarmSettings.MULTI.getVal());
        if (assetMultiSound == null) {
            alarmSettingRelatedDBOperations.insertMultiCategoryAssetSound();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in init reports android.R.id.home and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void alarmSoundButtonClick(int category, int actionType, int currentButtonStatus) {
        LOG.log(TAG, "category " + category + " actionType " + actionType);
        // Set before any branch so that deleteSound, performFileSearch and later onActivityResult
        // act on this category.
        selectedCategory = category;
        if (category == BLEConstantUtils.AlarmSettings.BLUETOOTH_MSWITCH.getVal()) {
            if (actionType == BLEConstantUtils.AlarmSettingsButton.DELETE.getVal()) {
                deleteSound();
            } else if (actionType == BLEConstantUtils.AlarmSettingsButton.ADD.getVal()) {
                performFileSearch();
            } else if (actionType == BLEConstantUtils.AlarmSettingsButton.PLAY.getVal()) {
                if(currentButtonStatus==BLEConstantUtils.AlarmButtonStatus.PLAY.getVal()) {
                    // Rebuilding from the database resets any row still marked as playing, but the
                    // rebuild loop overwrites selectedCategory, which is why the next line assigns
                    // it again.
                    updateUIinActivityResumeandStopButtonPress();
                    selectedCategory = category;
                    updateUI(BLEConstantUtils.AlarmSettingsButton.PLAY.getVal());
                    String uriPath = getSoundPathfromDB();
                    if (uriPath != null) {
                        // The previous player is stopped and released before a new one replaces
                        // the field.
                        stopSound();
                        playSoundFromExternalResource(uriPath);
                    }
                }else if(currentButtonStatus==BLEConstantUtils.AlarmButtonStatus.STOP.getVal()){
                    updateUIinActivityResumeandStopButtonPress();
                    stopSound();
                }
            }
        }else if(category == BLEConstantUtils.AlarmSettings.KIDS_MSWITCH.getVal()){
            if (actionType == BLEConstantUtils.AlarmSettingsButton.DELETE.getVal()) {
                deleteSound();
            } else if (actionType == BLEConstantUtils.AlarmSettingsButton.ADD.getVal()) {
                performFileSearch();
            } else if (actionType == BLEConstantUtils.AlarmSettingsButton.PLAY.getVal()) {
                if(currentButtonStatus==BLEConstantUtils.AlarmButtonStatus.PLAY.getVal()) {
                    updateUIinActivityResumeandStopButtonPress();
                    selectedCategory = category;
                    updateUI(BLEConstantUtils.AlarmSettingsButton.PLAY.getVal());
                    String uriPath = getSoundPathfromDB();
                    if (uriPath != null) {
                        stopSound();
                        playSoundFromExternalResource(uriPath);
                    }
                }else if(currentButtonStatus==BLEConstantUtils.AlarmButtonStatus.STOP.getVal()){
                    updateUIinActivityResumeandStopButtonPress();
                    stopSound();
                }
            }
        } else if (category == BLEConstantUtils.AlarmSettings.DEFAULT.getVal()) {
            if (actionType == BLEConstantUtils.AlarmSettingsButton.DELETE.getVal()) {
                deleteSound();
            } else if (actionType == BLEConstantUtils.AlarmSettingsButton.ADD.getVal()) {
                performFileSearch();
            } else if (actionType == BLEConstantUtils.AlarmSettingsButton.PLAY.getVal()) {
                if(currentButtonStatus==BLEConstantUtils.AlarmButtonStatus.PLAY.getVal()) {
                    updateUIinActivityResumeandStopButtonPress();
                    selectedCategory = category;
                    updateUI(BLEConstantUtils.AlarmSettingsButton.PLAY.getVal());
                    String uriPath = getSoundPathfromDB();
                    if (uriPath != null) {
                        stopSound();
                        playSoundFromExternalResource(uriPath);
                    } else {
                        stopSound();
                        playSoundFromRaw(R.raw.alarm_sound);
                    }
                }else  if(currentButtonStatus==BLEConstantUtils.AlarmButtonStatus.STOP.getVal()){
                    updateUIinActivityResumeandStopButtonPress();
                    stopSound();
                }
            }
        } else if (category == BLEConstantUtils.AlarmSettings.MULTI.getVal()) {
            if (actionType == BLEConstantUtils.AlarmSettingsButton.DELETE.getVal()) {
                deleteSound();
            } else if (actionType == BLEConstantUtils.AlarmSettingsButton.ADD.getVal()) {
                performFileSearch();
            } else if (actionType == BLEConstantUtils.AlarmSettingsButton.PLAY.getVal()) {
                if(currentButtonStatus==BLEConstantUtils.AlarmButtonStatus.PLAY.getVal()) {
                    updateUIinActivityResumeandStopButtonPress();
                    selectedCategory = category;
                    updateUI(BLEConstantUtils.AlarmSettingsButton.PLAY.getVal());
                    String uriPath = getSoundPathfromDB();
                    if (uriPath != null) {
                        stopSound();
                        playSoundFromExternalResource(uriPath);
                    } else {
                        stopSound();
                        playSoundFromRaw(R.raw.alarm_sound_multiple);
                    }
                }else if(currentButtonStatus==BLEConstantUtils.AlarmButtonStatus.STOP.getVal()){
                    updateUIinActivityResumeandStopButtonPress();
                    stopSound();
                }
            }
        } else if (category == BLEConstantUtils.AlarmSettings.RESTORE_DEFAULT.getVal()) {
            // Walks every enum value, RESTORE_DEFAULT included; deleteSound keeps the default and
            // multi rows with their path removed, removes the rows of the other categories, and
            // updateUI skips the RESTORE_DEFAULT entry itself.
            BLEConstantUtils.AlarmSettings[] arrCategory = BLEConstantUtils.AlarmSettings.values();
            for (BLEConstantUtils.AlarmSettings alarmSettings : arrCategory) {
                selectedCategory = alarmSettings.getVal();
                deleteSound();
                updateUI(BLEConstantUtils.AlarmSettingsButton.DELETE.getVal());
            }
        }
    }


    /**
     * To add the sound to the selected category
     */
    public void performFileSearch() {

        // ACTION_OPEN_DOCUMENT is limited to openable audio documents; the chosen URI returns to
        // onActivityResult under OPEN_DOCUMENT_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");
        startActivityForResult(intent, OPEN_DOCUMENT_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        // Only RESULT_OK is handled, so a cancelled pick leaves the database unchanged. The row
        // written belongs to selectedCategory, which the ADD click set before the picker opened.
        if (requestCode == OPEN_DOCUMENT_REQUEST_CODE && resultCode == RESULT_OK) {
            if (returnIntent != null) {
                Uri uri = returnIntent.getData();
                Log.e(TAG, "Uri: " + uri.toString());
                // keeps the right to read the sound after the app restarts, when the alarm rings
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The URI is stored as a string, and later Uri.parse turns it back for playback
                // and for checkURIResource.
                databaseUpdate(uri.toString());
            }
        }
    }


    /**
     * Update the DB for SWITCHCATEGORY vs SOUNDPATH
     *
     * @param stringUri
     */
    private void databaseUpdate(String stringUri) {

        // Inserts a row when the category has none yet and otherwise updates the existing row,
        // which for default and multi is the seeded asset row.
        AlarmSettingRelatedDBOperations alarmSettingRelatedDBOperations = new AlarmSettingRelatedDBOperations(this);
        AlarmSoundSettings alarmSoundSettings = alarmSettingRelatedDBOperations.getAlarmSoundOnCategory(selectedCategory);
        if (alarmSoundSettings == null) {
            alarmSettingRelatedDBOperations.insertNewCategoryWithSound(selectedCategory, stringUri);
        } else {
            alarmSettingRelatedDBOperations.updateAlarmSound(selectedCategory, stringUri);
        }
        // Marks the category as having a sound; since onActivityResult runs before onResume, the
        // rebuild in onResume then reads the new row.
        updateUI(BLEConstantUtils.AlarmSettingsButton.ADD.getVal());
    }


    /**
     * Removes the sound of the selected category; default and multi keep their entry
     */
    private void deleteSound() {
        AlarmSettingRelatedDBOperations alarmSettingRelatedDBOperations = new AlarmSettingRelatedDBOperations(this);
        // Default and multi keep their row and lose only the stored path, while the m switch
        // categories have the whole row removed.
        if (selectedCategory == BLEConstantUtils.AlarmSettings.DEFAULT.getVal() || selectedCategory == BLEConstantUtils.AlarmSettings.MULTI.getVal()) {
            alarmSettingRelatedDBOperations.onlyRemoveSoundPath(selectedCategory);
        } else {
            alarmSettingRelatedDBOperations.removeCategorywithSound(selectedCategory);

        }
        updateUI(BLEConstantUtils.AlarmSettingsButton.DELETE.getVal());
    }

    @Override
    protected void onResume() {
        super.onResume();

        LOG.log(TAG, "onResume()");
        // Rebuilds the button states every time the screen returns, including after the picker
        // closes and after stop presses.
        updateUIinActivityResumeandStopButtonPress();
    }

    /**
     * need to check here if sound are there in particular path or not if not then update as default state
     *
     * The UI state is rebuilt here from the values stored in the database
     */
    private void updateUIinActivityResumeandStopButtonPress() {

        List<AlarmSoundSettings> savedAlraSoundList = DBReference.getDBReference(this).btOperationDAO().getAllSoundPresentinDB();
        BLEConstantUtils.AlarmSettings[] arrCategory = BLEConstantUtils.AlarmSettings.values();
        for (BLEConstantUtils.AlarmSettings alarmSettings : arrCategory) {
            int swithchAlarmSettings = alarmSettings.getVal();
            if (savedAlraSoundList != null && savedAlraSoundList.size() > 0) {
                for (AlarmSoundSettings alarmSoundSettings : savedAlraSoundList) {
                    if (alarmSoundSettings.getSwitchCategory() == swithchAlarmSettings && swithchAlarmSettings != BLEConstantUtils.AlarmSettings.RESTORE_DEFAULT.getVal()) {
                        // m switch categories are only updated when their sound still exists
                        if (swithchAlarmSettings == BLEConstantUtils.AlarmSettings.BLUETOOTH_MSWITCH.getVal() || swithchAlarmSettings == BLEConstantUtils.AlarmSettings.KIDS_MSWITCH.getVal()) {

                            if (alarmSoundSettings.getSoundPath() != null) {
                                Uri soundUri = Uri.parse(alarmSoundSettings.getSoundPath());
                                // A stored path counts only if the content resolver still returns
                                // a row for it, so a sound that was deleted or can no longer be
                                // read leaves the button state unchanged.
                                if (alarmSoundSettings.getSoundPath() != null && checkURIResource(this, soundUri)) {
                                    //updateUI add button status
                                    selectedCategory = swithchAlarmSettings;
                                    updateUI(BLEConstantUtils.AlarmSettingsButton.ADD.getVal());

                                }
                            }
                        } else {

                            // Set before both branches because updateUI and
                            // updateDefaultCategorySound both read it.
                            selectedCategory = swithchAlarmSettings;
                            if (alarmSoundSettings.getSoundPath() != null) {
                                Uri soundUri = Uri.parse(alarmSoundSettings.getSoundPath());
                                if (alarmSoundSettings.getSoundPath() != null && checkURIResource(this, soundUri)) {
                                    //updateUI add button status
                                    updateUI(BLEConstantUtils.AlarmSettingsButton.ADD.getVal());
                                } else {
                                    updateDefaultCategorySound();
                                }
                            } else {
                                // reset the default and multi categories to their default state
                                updateDefaultCategorySound();
                            }

                        }
                    }
                }
            }
        }


    }

    /**
     * To restore the selected default category
     */
    private void updateDefaultCategorySound() {
        if (soundSectionData != null && soundSectionData.size() > 0) {
            for (SoundSection soundSection : soundSectionData) {
                for (SoundCategory soundCategory : soundSection.getSoundCategoriesList()) {
                    if (soundCategory.getSoundCategoryID() == selectedCategory) {
                        soundCategory.getSoundList().setAddSoundButtonStatus(2);
                        soundCategory.getSoundList().setPlaySoundButtonStatus(2);
                    }

                }


            }
            soundListAdapter.dataSetChange(soundSectionData);
        }
    }

    /**
     * A function which is used to check the URI which is stored as(input parameter)
     * it exist on the external storage
     *
     * @param mContext
     * @param inputURI
     * @return
     */
    public static boolean checkURIResource(Context mContext, Uri inputURI) {
        boolean isURIPresent = false;
        try {
            Cursor cursor = mContext.getContentResolver().query(inputURI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                isURIPresent = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
        return isURIPresent;
    }


    /**
     * @param status
     */

    private void updateUI(int status) {

        if (status == BLEConstantUtils.AlarmSettingsButton.ADD.getVal()) {
            if (soundSectionData != null && soundSectionData.size() > 0) {
                for (SoundSection soundSection : soundSectionData) {
                    for (SoundCategory soundCategory : soundSection.getSoundCategoriesList()) {
                        if (soundCategory.getSoundCategoryID() == selectedCategory) {
                            soundCategory.getSoundList().setDeleteSoundButtonStatus(2);
                            soundCategory.getSoundList().setAddSoundButtonStatus(2);
                            soundCategory.getSoundList().setPlaySoundButtonStatus(2);
                        }
                    }
                }
                soundListAdapter.dataSetChange(soundSectionData);
            }

        } else if (status == BLEConstantUtils.AlarmSettingsButton.DELETE.getVal()) {
            if (soundSectionData != null && soundSectionData.size() > 0) {
                for (SoundSection soundSection : soundSectionData) {
                    for (SoundCategory soundCategory : soundSection.getSoundCategoriesList()) {
                        if (soundCategory.getSoundCategoryID() == selectedCategory) {
                            if(selectedCategory!=BLEConstantUtils.AlarmSettings.RESTORE_DEFAULT.getVal()){
                                soundCategory.getSoundList().setDeleteSoundButtonStatus(1);
                                if (soundSection.getSectionID() == BLEConstantUtils.AlarmSettingsSections.CUSTOM.getVal()) {
                                    soundCategory.getSoundList().setPlaySoundButtonStatus(1);
                                }
                            }

                        }
                    }
                }
                soundListAdapter.dataSetChange(soundSectionData);
            }

        } else if (status == BLEConstantUtils.AlarmSettingsButton.PLAY.getVal()) {
            if (soundSectionData != null && soundSectionData.size() > 0) {
                for (SoundSection soundSection : soundSectionData) {
                    for (SoundCategory soundCategory : soundSection.getSoundCategoriesList()) {
                        if (soundCategory.getSoundCategoryID() == selectedCategory) {
                            soundCategory.getSoundList().setDeleteSoundButtonStatus(1);
                            soundCategory.getSoundList().setAddSoundButtonStatus(1);
                            soundCategory.getSoundList().setPlaySoundButtonStatus(3);
                        }
                    }
                }
                soundListAdapter.dataSetChange(soundSectionData);
            }

        }
    }


    /**
     * Returns the user chosen sound path of the selected category, or null
     */
    private String getSoundPathfromDB() {
        AlarmSettingRelatedDBOperations alarmSettingRelatedDBOperations = new AlarmSettingRelatedDBOperations(this);
        AlarmSoundSettings alarmSoundSettings = alarmSettingRelatedDBOperations.getAlarmSoundOnCategory(selectedCategory);
        if(alarmSoundSettings!=null&&alarmSoundSettings.getSoundPath()!=null&&!alarmSoundSettings.getSoundPath().isEmpty()&&!alarmSoundSettings.isIs_localasset()){
            return alarmSoundSettings.getSoundPath();
        }else{
            return null;
        }
    }


    /**
     * Prepares synchronously. If the data source or prepare step throws IOException, the player is
     * released and the field set to null so that stopSound skips it.
     */
    private void playSoundFromExternalResource(String uriPath) {
        Uri uri = Uri.parse(uriPath);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(this, uri);
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        try {
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.setVolume(100, 100);
        mediaPlayer.start();
    }

    /**
     * MediaPlayer.create returns a player that is already prepared, so it can be started straight
     * away.
     */
    private void playSoundFromRaw(int rawResId) {
        mediaPlayer = MediaPlayer.create(this, rawResId);
        mediaPlayer.setVolume(100, 100);
        mediaPlayer.start();
    }

    /**
     * stop on a player that was already released throws IllegalStateException; it is caught here
     * and only printed.
     */
    private void stopSound() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (java.lang.IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback ends whenever the screen is no longer visible.
        stopSound();
    }
}
