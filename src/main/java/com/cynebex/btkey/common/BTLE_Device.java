/*
 * Holds one scanned Bluetooth LE device: its signal strength, address, name and connection flag.
 * Lombok's @EqualsAndHashCode compares all four fields, so the same address seen with a different
 * RSSI is not equal.
 */
package com.cynebex.btkey.common;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class BTLE_Device {

    private int rssi;
    private boolean isConnected=false;
    private String btAddress;
    private String btName;

    public void setRssi(int rssi) {
        this.rssi = rssi;

    }

    public void setBtAddress(String btAddress) {
        this.btAddress = btAddress;

    }

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public int getRssi() {
        return rssi;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public String getBtAddress() {
        return btAddress;
    }

    public String getBtName() {
        return btName;
    }
}
