package com.cynebex.btkey.db.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

/**
 * One logged position of a saved device. btMACAddress refers to bledevices.btAddress, so a device
 * row cannot be deleted while it still has log rows.
 */
@Entity(tableName = "blelocationlog",
        foreignKeys = @ForeignKey(entity = BLEDevice.class, parentColumns = "btAddress", childColumns = "btMACAddress"))
public class BTLocationLog {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String btMACAddress;
    private double lat;
    private double lng;
    private String dateTime;

    public BTLocationLog() {
    }

    /**
     * Room skips this constructor. id stays 0, so the insert lets SQLite pick the next id.
     */
    @Ignore
    public BTLocationLog(String btMACAddress, double lat, double lng, String dateTime) {
        this.btMACAddress = btMACAddress;
        this.lat = lat;
        this.lng = lng;
        this.dateTime = dateTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBtMACAddress() {
        return btMACAddress;
    }

    public void setBtMACAddress(String btMACAddress) {
        this.btMACAddress = btMACAddress;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
