/*
 * Builds a new two-section list of sound categories on every call. The custom section holds the
 * Bluetooth and kids switch entries, and the default section holds the default, multi and
 * restore-default entries. Labels come from string resources, so they follow the context's locale.
 * Each entry's category key is the matching AlarmSettings value, and each section's key is the
 * matching AlarmSettingsSections value.
 */
package com.cynebex.btkey.data;

import android.content.Context;

import com.cynebex.btkey.bean.SoundCategory;
import com.cynebex.btkey.bean.SoundListBean;
import com.cynebex.btkey.bean.SoundSection;
import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.keycut.R;

import java.util.ArrayList;

public class SoundListData {
    public static ArrayList<SoundSection> getSoundList(Context context) {

        ArrayList<SoundSection> soundList = new ArrayList<>();

        ArrayList<SoundCategory> customSoundList = new ArrayList<>();
        customSoundList.add(new SoundCategory(BLEConstantUtils.AlarmSettings.BLUETOOTH_MSWITCH.getVal(), new SoundListBean(context.getResources().getString(R.string.bluetooth_mSwitch), 1, 2, 1)));
        customSoundList.add(new SoundCategory(BLEConstantUtils.AlarmSettings.KIDS_MSWITCH.getVal(), new SoundListBean(context.getResources().getString(R.string.kids_mSwitch), 1, 2, 1)));
        soundList.add(new SoundSection(BLEConstantUtils.AlarmSettingsSections.CUSTOM.getVal(), customSoundList));

        ArrayList<SoundCategory> defaultSoundList = new ArrayList<>();
        defaultSoundList.add(new SoundCategory(BLEConstantUtils.AlarmSettings.DEFAULT.getVal(), new SoundListBean(context.getResources().getString(R.string.default_sound), 1, 2, 2)));
        defaultSoundList.add(new SoundCategory(BLEConstantUtils.AlarmSettings.MULTI.getVal(), new SoundListBean(context.getResources().getString(R.string.multi_sound), 1, 2, 2)));
        // The restore entry passes zeros for all three numeric fields, unlike the other four
        // entries.
        defaultSoundList.add(new SoundCategory(BLEConstantUtils.AlarmSettings.RESTORE_DEFAULT.getVal(), new SoundListBean(context.getResources().getString(R.string.restore_default), 0, 0, 0)));
        soundList.add(new SoundSection(BLEConstantUtils.AlarmSettingsSections.DEFAULT.getVal(), defaultSoundList));

        return soundList;
    }
}
