/*
 * Formats a past Unix time in seconds as a short English "N units ago" phrase.
 */
package com.fenvitro.hackernews;

import java.util.Date;

public class Utils {
    /**
     * Given a seconds timestamp, return a string
     * with the difference as "xxx ago" based on
     * equality with present time
     * @param timestamp Timestamp in seconds
     * @return String of readable time delta
     */
    public static String readableTimeAgoDelta(Long timestamp) {
        Date date = new Date();
        // The current time is converted from milliseconds to seconds to match the argument.
        Long now = date.getTime() / 1000;

        Long delta = now - timestamp;
        String message = "";
        // Each branch divides by its unit using integer division, so 7199 seconds gives 7199 /
        // 3600 = 1 and reads "1 hour ago".
        if (delta < 60) {
            message = (delta == 1) ? delta + " second ago" : delta + " seconds ago";
        } else if (delta < 3600){
            delta = delta / 60;
            message = (delta == 1) ? delta + " minute ago" : delta + " minutes ago";
        } else if (delta < 24 * 3600) {
            delta = delta / 3600;
            message = (delta == 1) ? delta + " hour ago" : delta + " hours ago";
        } else if (delta < 30 * 24 * 3600) {
            delta = delta / (24 * 3600);
            message = (delta == 1) ? delta + " day ago" : delta + " days ago";
        } else if (delta < 12 * 30 * 24 * 3600) {
            // Months count as 30 days and years as 360 days, so 400 days is 34,560,000 seconds,
            // which divides to 1 and reads "1 year ago".
            delta = delta / (30 * 24 * 3600);
            message = (delta == 1) ? delta + " month ago" : delta + " months ago";
        } else {
            delta = delta / (12 * 30 * 24 * 3600);
            message = (delta == 1) ? delta + " year ago" : delta + " years ago";
        }

        return message;
    }
}
