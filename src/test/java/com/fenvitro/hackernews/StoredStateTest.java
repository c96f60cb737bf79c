/*
 * Checks the rules the app applies to what it keeps: the in-memory story list, the read story ids
 * in the default shared preferences, a story's parcel form and the saved layout mode. Each test
 * calls the app classes directly and then reads back what they stored, so the preference files and
 * keys named here have to match the ones the app writes.
 */
package com.fenvitro.hackernews;

import android.app.Application;
import android.content.Context;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.fenvitro.hackernews.activities.TestActivity;
import com.fenvitro.hackernews.models.Story;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of what the app keeps: stories in memory, the read list, the layout mode. */
@RunWith(RobolectricTestRunner.class)
public class StoredStateTest {
    /**
     * Robolectric gives each test a fresh application, so preferences written in one test do not
     * carry into another.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a story from JSON that holds only its id. That is enough for the storage-size and
     * read-state checks, and every other field stays absent.
     */
    private Story story(long id) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        return new Story(app, json);
    }

    /**
     * Decodes the JSON array the app keeps under read_stories. When nothing has been stored, the
     * "[]" default gives an empty list.
     */
    private List<Long> readList() {
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("read_stories", "[]");
        return Arrays.asList(new Gson().fromJson(stored, Long[].class));
    }

    @Test
    public void storageKeepsAtMost150Stories() {
        ArrayList<Story> many = new ArrayList<>();
        for (int i = 0; i < 200; i++) many.add(story(i));
        // Setting 200 stories keeps 150. Clearing the caller's list afterwards still leaves 150,
        // so the storage holds its own list rather than the one passed in.
        EphemeralStoriesStorage.setStories(many);
        assertEquals(150, EphemeralStoriesStorage.getStories().size());
        many.clear();
        assertEquals(150, EphemeralStoriesStorage.getStories().size());
        // Adding to a full storage keeps the size at 150; this test does not check which story
        // leaves.
        EphemeralStoriesStorage.addStory(story(500));
        assertEquals(150, EphemeralStoriesStorage.getStories().size());
        // After the storage is set to an empty list, an added story is the only one there.
        EphemeralStoriesStorage.setStories(new ArrayList<>());
        EphemeralStoriesStorage.addStory(story(501));
        assertEquals(1, EphemeralStoriesStorage.getStories().size());
    }

    @Test
    public void aReadStoryIsStoredOnceAndTheOldest30GoPast117() {
        // Marking the same story twice stores its id once. A separate Story built with the same id
        // reads as read, so the read state comes from the stored ids and not from the object.
        story(1).markAsRead(app);
        story(1).markAsRead(app);
        assertEquals(Arrays.asList(1L), readList());
        assertTrue(story(1).isRead());
        assertFalse(story(2).isRead());

        // Ids 100 to 217 make 118 entries, and adding 999 makes 119. The oldest 30 (100 to 129)
        // are dropped, which leaves 89 entries that start at 130 and end with 999.
        List<Long> full = new ArrayList<>();
        for (long id = 100; id < 218; id++) full.add(id);
        // commit writes synchronously, so markAsRead below reads the full list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("read_stories", new Gson().toJson(full)).commit();
        story(999).markAsRead(app);
        List<Long> trimmed = readList();
        assertEquals(89, trimmed.size());
        assertEquals(Long.valueOf(130), trimmed.get(0));
        assertEquals(Long.valueOf(999), trimmed.get(88));
    }

    @Test
    public void aStoryCrossesScreensInAParcel() {
        // Every field gets a distinct value, so a field that is dropped or swapped in the parcel
        // order fails the comparison.
        Story original = new Story(app, JsonParser.parseString("{\"id\": 42, \"by\": \"ada\", \"title\": \"T\", \"url\": \"u\","
                + " \"text\": \"x\", \"summary\": \"s\", \"image\": \"i\", \"publishDate\": \"d\", \"html\": \"<p>h</p>\","
                + " \"descendants\": 3, \"score\": 9, \"time\": 1000, \"authors\": [\"A\", \"B\"]}").getAsJsonObject());
        // Marked read first, so the copy must report read as well.
        original.markAsRead(app);
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // Rewinds the parcel; without this, createFromParcel would start reading after the written
        // data.
        parcel.setDataPosition(0);
        Story copy = Story.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList("ada", "T", "u", "x", "s", "i", "d", "<p>h</p>"), Arrays.asList(copy.getStoryBy(), copy.getTitle(),
                copy.getUrl(), copy.getText(), copy.getSummary(), copy.getImageUrl(), copy.getPublishDateString(), copy.getHtml()));
        assertEquals(Arrays.asList(42L, 3L, 9L, 1000L), Arrays.asList(copy.getHnId(), copy.getDescendants(), copy.getScore(), copy.getTime()));
        assertEquals(Arrays.asList("A", "B"), copy.getAuthors());
        assertTrue(copy.isRead());
    }

    @Test
    public void anUnknownSavedLayoutModeCyclesBackToComfortable() {
        // Writes to the same file and key the app reads at init, using 42, a value no layout mode
        // has.
        app.getSharedPreferences("fenvitro.hackernews.pref", Context.MODE_PRIVATE).edit().putInt("layoutMode", 42).commit();
        // init loads the saved value unchecked, so 42 comes back as is. Cycling from that unknown
        // value lands on COMFORTABLE.
        AppStatus.init(Robolectric.buildActivity(TestActivity.class).get());
        assertEquals(42, AppStatus.getLayoutMode());
        AppStatus.cycleLayoutMode(app);
        assertEquals(AppStatus.LAYOUT_MODES.COMFORTABLE, AppStatus.getLayoutMode());
    }
}
