/*
 * Holds the loaded story list and the next page number in static fields, so they outlive any one
 * activity but last only as long as the process.
 */
package com.fenvitro.hackernews;

import com.fenvitro.hackernews.models.Story;

import java.util.ArrayList;

/**
 * An ephemeral storage for stories
 */
public class EphemeralStoriesStorage {
        private static ArrayList<Story> stories =  new ArrayList<>();
        private static int CURRENT_PAGE;

        public static ArrayList<Story> getStories() {
                return stories;
        }

        public static void setStories(ArrayList<Story> storiesList) {
            if (storiesList.size() > 0) {
                // Copies at most the first 150 entries into a new list, so a 200-story argument
                // keeps 150, and later changes to the argument do not reach storage.
                stories = getSubList(storiesList);
            } else {
                stories = new ArrayList<>();
            }
        }

        public static void addStory(Story story) {
            if (getStories().size() < 150) {
                stories.add(story);
            }
        }

        public static void addStories(ArrayList<Story> storiesToAdd) {
            // Appends without a size check; the 150 cap is applied only in setStories and
            // addStory.
            stories.addAll(storiesToAdd);
        }

        public static void setCurrentPage(int page) {
            CURRENT_PAGE = page;
        }
        public static int getCurrentPage() {
            return CURRENT_PAGE;
        }

        private static ArrayList<Story> getSubList(ArrayList<Story> sourceList) {
            return new ArrayList<>(
                    sourceList.subList(0, Math.min(150, sourceList.size())));
        }
}
