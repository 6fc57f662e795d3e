package com.cynebex.btkey.bean;

/*
* This bean is represent a key of the list item in sound help section
* */
public class SoundCategory {

    private int soundCategoryID;
    private SoundListBean soundList;   // Create a object of soundlist bean which is contain the value of the individual list item value

    public SoundCategory(int soundCategoryID, SoundListBean soundList) {
        this.soundCategoryID = soundCategoryID;
        this.soundList = soundList;
    }

    public int getSoundCategoryID() {
        return soundCategoryID;
    }

    public void setSoundCategoryID(int soundCategoryID) {
        this.soundCategoryID = soundCategoryID;
    }

    public SoundListBean getSoundList() {
        return soundList;
    }

    public void setSoundList(SoundListBean soundList) {
        this.soundList = soundList;
    }

}
