/*
 * Converts date and time strings between stored and display patterns using shared static
 * SimpleDateFormat instances. When parsing fails, the error is printed; the date-only and time
 * methods then return null, while toDisplayDateTimeFormat returns its input unchanged.
 */
package com.cynebex.btkey.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateConversion {

    private static SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy");
    private static  SimpleDateFormat twentyfourHourFormat = new SimpleDateFormat("HH:mm");
    private static  SimpleDateFormat twelveHourFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat displayLogfileFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    public static String toDisplayfromDatabaseFormat(String date){

        try {
            Date date1 = serverFormat.parse(date);
            return displayFormat.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns a 24-hour HH:mm value into 12-hour text; for example, 14:05 becomes 02:05 PM.
     * Locale.ENGLISH fixes the AM/PM markers. Because every Exception is caught, a null input also
     * returns null.
     */
    public static String toDisplayTimeFormat(String time){

        try {
            Date date=twentyfourHourFormat.parse(time);

            return twelveHourFormat.format(date);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the device's default time zone and the same yyyy-MM-dd HH:mm:ss pattern that
     * toDisplayDateTimeFormat parses, so its output can be fed straight back in.
     */
    public static String getCurrentDateTime(){

        return sdf.format(new Date());
    }

    public static String toDisplayDateTimeFormat(String date){

        try {
            Date date1 = sdf.parse(date);
            return displayLogfileFormat.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
