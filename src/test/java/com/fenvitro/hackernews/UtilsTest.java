/*
 * Checks how readableTimeAgoDelta words an age: it picks one unit, floors the count in that unit
 * and adds an s unless the count is 1.
 */
package com.fenvitro.hackernews;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UtilsTest {
    private static String ago(long seconds) {
        return Utils.readableTimeAgoDelta(System.currentTimeMillis() / 1000 - seconds);
    }

    @Test
    public void eachUnitDividesDownAndOnlyOneIsSingular() {
        assertEquals("1 second ago", ago(1));
        assertEquals("0 seconds ago", ago(0));
        assertEquals("1 minute ago", ago(119));
        assertEquals("2 minutes ago", ago(150));
        assertEquals("1 hour ago", ago(7199));
        assertEquals("23 hours ago", ago(24 * 3600 - 30));
        assertEquals("1 day ago", ago(24 * 3600 + 30));
        assertEquals("29 days ago", ago(30 * 24 * 3600 - 30));
        assertEquals("1 month ago", ago(30 * 24 * 3600 + 30));
        assertEquals("11 months ago", ago(360 * 24 * 3600 - 30));
        // 119 seconds floors to 1 minute. Three 360-day spans giving 3 years shows the year unit
        // is no longer than 360 days.
        assertEquals("1 year ago", ago(400 * 24 * 3600));
        assertEquals("3 years ago", ago(3 * 360 * 24 * 3600 + 30));
    }
}
