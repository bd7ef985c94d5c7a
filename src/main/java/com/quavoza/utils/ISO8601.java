/*
 * Converts between Calendar and ISO 8601 strings whose offset has a colon, such as +01:00, by
 * adapting SimpleDateFormat's Z pattern, which writes and reads offsets without one.
 */
package com.quavoza.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

//##################################################
//# ISO 8601 UTILITIES
//# For working with ISO 8601 (RFC 3339) dates
//##################################################
public final class ISO8601 {

    //################################################
    //# FROM CALENDAR
    //################################################
    public static String fromCalendar(final Calendar calendar) {
        final Date date = calendar.getTime();
        final String formatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(date);
        // Z yields +hhmm, so index 22 falls between the offset hours and minutes; inserting a
        // colon there turns +0100 into +01:00. The formatter uses the default time zone, so the
        // offset is the device's.
        return formatted.substring(0, 22) + ":" + formatted.substring(22);
    }
    
    //################################################
    //# NOW
    //################################################
    public static String now() {
        return fromCalendar(GregorianCalendar.getInstance());
    }
    
    //################################################
    //# TO CALENDAR
    //################################################
    public static Calendar toCalendar(final String iso8601String) throws ParseException {
        final Calendar calendar = GregorianCalendar.getInstance();
        // A trailing Z becomes +00:00, then the character at index 22, the offset colon, is
        // removed so Z can parse +0000; strings shorter than 23 characters fail as ParseException.
        String s = iso8601String.replace("Z", "+00:00");
        try {
            s = s.substring(0, 22) + s.substring(23);
        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Invalid length", 0);
        }
        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(s));
        return calendar;
    }
    
}
