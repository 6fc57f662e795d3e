/*
 * Holds one Bluetooth key location record; Lombok @Data generates its accessors.
 */
package com.cynebex.btkey.bean;

import lombok.Data;

@Data
public class BtKeyLocationBean {
    String id, btName, btAddress, latitude, longitude, date, time;
}
