package com.cynebex.btkey.bean;

/*
* This bean is represent a value of the individual list item in sound help section
* Include the sound list title
* Include the delete sound button image display status
* Include the add sound button image display status
* Include the play sound button image display status
* */
public class SoundListBean {


    private String soundProfileTitle;
    private int deleteSoundButtonStatus;
    private int addSoundButtonStatus;
    private int playSoundButtonStatus;

    public SoundListBean(String soundProfileTitle, int deleteSoundButtonStatus, int addSoundButtonStatus, int playSoundButtonStatus) {
        this.soundProfileTitle = soundProfileTitle;
        this.deleteSoundButtonStatus = deleteSoundButtonStatus;
        this.addSoundButtonStatus = addSoundButtonStatus;
        this.playSoundButtonStatus = playSoundButtonStatus;
    }

    public String getSoundProfileTitle() {
        return soundProfileTitle;
    }

    public void setSoundProfileTitle(String soundProfileTitle) {
        this.soundProfileTitle = soundProfileTitle;
    }

    public int getDeleteSoundButtonStatus() {
        return deleteSoundButtonStatus;
    }

    public void setDeleteSoundButtonStatus(int deleteSoundButtonStatus) {
        this.deleteSoundButtonStatus = deleteSoundButtonStatus;
    }

    public int getAddSoundButtonStatus() {
        return addSoundButtonStatus;
    }

    public void setAddSoundButtonStatus(int addSoundButtonStatus) {
        this.addSoundButtonStatus = addSoundButtonStatus;
    }

    public int getPlaySoundButtonStatus() {
        return playSoundButtonStatus;
    }

    public void setPlaySoundButtonStatus(int playSoundButtonStatus) {
        this.playSoundButtonStatus = playSoundButtonStatus;
    }

}
