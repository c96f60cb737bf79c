/*
 * Plain JUnit test of how HNItem reads an item's JSON. Fields that are missing or have the wrong
 * type fall back to defaults, and an object with no id is rejected.
 */
package com.fenvitro.hackernews;

import com.fenvitro.hackernews.models.HNItem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HNItemTest {
    @Test
    public void missingOrMistypedFieldsGetDefaults() {
        // "deleted" is a string rather than a boolean, and "kids" mixes a number with "x". The
        // asserts below expect false and an empty kids list, not a list holding just 1.
        HNItem item = new HNItem(JsonParser.parseString("{\"id\": 7, \"deleted\": \"maybe\", \"kids\": [1, \"x\"]}").getAsJsonObject());
        assertEquals(Long.valueOf(7), item.getId());
        assertFalse(item.isDeleted());
        // Each missing string field gets a fixed non-null value, and each missing number gets 0.
        assertEquals("item", item.getType());
        assertEquals("by", item.getBy());
        assertEquals(Long.valueOf(0), item.getTimestamp());
        assertEquals("", item.getText());
        assertFalse(item.isDead());
        assertEquals(Long.valueOf(0), item.getParent());
        assertTrue(item.getKids().isEmpty());
        assertEquals("", item.getUrl());
        assertEquals(Long.valueOf(0), item.getScore());
        assertEquals("", item.getTitle());
        assertEquals(Long.valueOf(0), item.getDescendants());

        // With well-typed fields, the values are read as given, and the kids keep their order.
        HNItem full = new HNItem(JsonParser.parseString("{\"id\": 8, \"by\": \"ada\", \"kids\": [3, 4], \"descendants\": 5}").getAsJsonObject());
        assertEquals(Arrays.asList(3L, 4L), full.getKids());
        assertEquals("ada", full.getBy());
        assertEquals(Long.valueOf(5), full.getDescendants());
    }

    /**
     * An object with no "id" throws NullPointerException instead of producing an item.
     */
    @Test(expected = NullPointerException.class)
    public void anItemWithoutAnIdIsRefused() {
        new HNItem(new JsonObject());
    }
}
