package com.cynebex.btkey.bean;

import java.util.ArrayList;

/*
* This is a SOUND Section bean class which is use display section of list
* Generate the section id
* Create the object of SoundCategory in list
* */
public class SoundSection {
    private int sectionID;
    private ArrayList<SoundCategory> soundCategoriesList = new ArrayList<>();  // Create a object of sound category list

    public SoundSection(int sectionID, ArrayList<SoundCategory> soundCategoriesList) {
        this.sectionID = sectionID;
        this.soundCategoriesList = soundCategoriesList;
    }

    public int getSectionID() {
        return sectionID;
    }

    public void setSectionID(int sectionID) {
        this.sectionID = sectionID;
    }

    public ArrayList<SoundCategory> getSoundCategoriesList() {
        return soundCategoriesList;
    }

    public void setSoundCategoriesList(ArrayList<SoundCategory> soundCategoriesList) {
        this.soundCategoriesList = soundCategoriesList;
    }



}
