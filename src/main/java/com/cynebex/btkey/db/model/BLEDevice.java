/*
 * Room entity and Serializable record of one Bluetooth LE device, keyed by its non-null btAddress,
 * carrying name, signal strength, connection and visibility status, lost-state flags, switch
 * category and battery level. Room fills it through the no-argument constructor and setters, while
 * the two-argument constructor is ignored by Room and sets only address and name. equals and
 * hashCode read btAddress alone, so hash-based collections treat two records with the same address
 * as one device whatever their other fields hold.
 */
package com.cynebex.btkey.db.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.io.Serializable;

@Entity(tableName = "bledevices")
public class BLEDevice implements Serializable {
    /**
     * Primary key and the only field that equality and hashing read; it must be set before equals
     * or hashCode is called on this object.
     */
    @NonNull
    @PrimaryKey
    private String btAddress;
    private String btName;
    private int rssi;
    private int connectedStatus;
    /**
     * Connection and disconnection times are kept as plain strings, so Room stores them as text
     * and no date parsing happens here.
     */
    private String lastConnectedDateTime;
    private String lastDisconnectedDateTime;
    private int visibleStatus;
    private int localLostType;
    private boolean isFoundinLocalLost;
    private int globalLostType;
    private boolean isFoundinGlobalLost;
    private int switchCategory;
    private int batteryLevel;

    public BLEDevice() {
    }
    @Ignore
    public BLEDevice(String btAddress, String btName){
        this.btAddress = btAddress;
        this.btName = btName;
    }

    public String getBtAddress() {
        return btAddress;
    }

    public void setBtAddress(String btAddress) {
        this.btAddress = btAddress;
    }

    public String getBtName() {
        return btName;
    }

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getConnectedStatus() {
        return connectedStatus;
    }

    public void setConnectedStatus(int connectedStatus) {
        this.connectedStatus = connectedStatus;
    }

    public String getLastConnectedDateTime() {
        return lastConnectedDateTime;
    }

    public void setLastConnectedDateTime(String lastConnectedDateTime) {
        this.lastConnectedDateTime = lastConnectedDateTime;
    }

    public String getLastDisconnectedDateTime() {
        return lastDisconnectedDateTime;
    }

    public void setLastDisconnectedDateTime(String lastDisconnectedDateTime) {
        this.lastDisconnectedDateTime = lastDisconnectedDateTime;
    }

    public int getVisibleStatus() {
        return visibleStatus;
    }

    public void setVisibleStatus(int visibleStatus) {
        this.visibleStatus = visibleStatus;
    }

    public int getLocalLostType() {
        return localLostType;
    }

    public void setLocalLostType(int localLostType) {
        this.localLostType = localLostType;
    }

    public boolean isFoundinLocalLost() {
        return isFoundinLocalLost;
    }

    public void setFoundinLocalLost(boolean foundinLocalLost) {
        this.isFoundinLocalLost = foundinLocalLost;
    }

    public int getGlobalLostType() {
        return globalLostType;
    }

    public void setGlobalLostType(int globalLostType) {
        this.globalLostType = globalLostType;
    }

    public boolean isFoundinGlobalLost() {
        return isFoundinGlobalLost;
    }

    public void setFoundinGlobalLost(boolean foundinGlobalLost) {
        this.isFoundinGlobalLost = foundinGlobalLost;
    }

    public int getSwitchCategory() {
        return switchCategory;
    }

    public void setSwitchCategory(int switchCategory) {
        this.switchCategory = switchCategory;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
    @Ignore
    @Override
    public boolean equals(Object o) {
        System.out.println("in equals");
        BLEDevice bleDevice = (BLEDevice) o;
        System.out.println("1st "+this.getBtAddress());
        System.out.println("2nd "+bleDevice.getBtAddress());
        if (this.getBtAddress()
                .equals(bleDevice.getBtAddress())) {
            return true;
        }

        return false;
    }
    @Ignore
    @Override
    public int hashCode() {
        System.out.println("in hash code");
        System.out.println(" value is "+Integer.valueOf(btAddress.charAt(0)));
        return Integer.valueOf(btAddress.charAt(0));
    }
}
