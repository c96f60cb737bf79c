/*
 * Holds the subset of a story's fields needed for a list entry, copied from a Story one at a time
 * or for a whole list.
 */
package com.fenvitro.hackernews.models;

import java.util.ArrayList;

public class StoryPreview {
    private long hnId; //the story's hacker news id
    private String title;
    private String summary;
    private boolean isRead;
    private String storyBy;
    private Long timestamp;
    private Long descendants;

    public StoryPreview(Story fullStory){
        this.hnId = fullStory.getHnId();
        this.title = fullStory.getTitle();
        this.summary = fullStory.getSummary();
        this.isRead = fullStory.isRead();
        this.storyBy = fullStory.getStoryBy();
        // The primitive time and descendants are boxed into Long fields here.
        this.timestamp = fullStory.getTime();
        this.descendants = fullStory.getDescendants();
    }
    /**
     * Leaves every field at its default: null strings and Longs, id zero and not read.
     */
    public StoryPreview() {
    }

    public long getHnId() {
        return hnId;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isRead() {
        return isRead;
    }

    public String getStoryBy() {
        return storyBy;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns one preview per story, in the same order.
     */
    public static ArrayList<StoryPreview> fromStories(ArrayList<Story> fullStories) {
        ArrayList<StoryPreview> storyPreviews = new ArrayList<>();
        for(int i = 0; i < fullStories.size(); i++){
            storyPreviews.add(new StoryPreview(fullStories.get(i)));
        }
        return storyPreviews;
    }

    /**
     * Changes only this preview; the stored read list is updated by Story.markAsRead.
     */
    public void markAsRead() {
        this.isRead = true;
    }

    public Long getDescendants() {
        return descendants;
    }
}
