/*
 * Models a story, its read state and the loading of its comments. A story is built from a JSON
 * object, from a Parcel, or as placeholder data. Read state lives in default shared preferences as
 * a JSON list of ids under "read_stories", which markAsRead appends to and the JSON constructor
 * checks. fetchComments loads the reply tree asynchronously and returns top-level comments in id
 * order, while fetchCommentsInOrder walks the tree synchronously and streams each comment with its
 * depth. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.fenvitro.hackernews.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvitro.hackernews.api.ApiError;
import com.fenvitro.hackernews.api.HackerNewsFirebaseApi;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class Story implements Parcelable {

    private static final String TAG = "StoryModel";
    private String storyBy;
    private String title;
    private String type;
    private String url;
    private String text;
    /**
     * These four are read from the keys "summary", "image", "publishDate" and "html" and are empty
     * strings when absent.
     */
    private String summary;
    private String imageUrl;
    private String publishDateString;
    private String html;
    private long hn_id;
    private long descendants;
    private long score;
    private long time;
    /**
     * Set from stored preferences in the JSON constructor, carried through a Parcel, and set by
     * markAsRead.
     */
    private boolean isRead = false;
    /**
     * Kept non-null by this initializer, which the Parcel constructor relies on because readList
     * fills the existing list.
     */
    private ArrayList<Long> kids = new ArrayList<>();
    private ArrayList<String> authors = new ArrayList<>();

    /**
     * Fills the text fields with placeholder values and the numbers with zero; imageUrl,
     * publishDateString and html stay null, and kids and authors stay empty.
     */
    public Story() {
        this.storyBy = "DummyData";
        this.title = "DummyData";
        this.type = "DummyData";
        this.url = "DummyData";
        this.text = "DummyData";
        this.summary = "DummyData";
        this.hn_id = 0;
        this.descendants = 0;
        this.score = 0;
        this.time = 0;
        this.isRead = false;
    }

    public Story(Context context, JsonObject object) {
        // Read with no fallback, so a JSON object without an id makes the constructor throw; every
        // other field gets an empty string, zero or an empty list.
        hn_id = object.get("id").getAsLong();
        try {
            storyBy = object.get("by").getAsString();
        } catch (Exception e) {
            storyBy = "";
        }
        try {
            title = object.get("title").getAsString();
        } catch (Exception e) {
            title = "";
        }
        try {
            type = object.get("type").getAsString();
        } catch (Exception e) {
            type = "";
        }
        try {
            url = object.get("url").getAsString();
        } catch (Exception e) {
            url = "";
        }
        try {
            imageUrl = object.get("image").getAsString();
        } catch (Exception e) {
            imageUrl = "";
        }
        try {
            html = object.get("html").getAsString();
        } catch (Exception e) {
            html = "";
        }
        try {
            publishDateString = object.get("publishDate").getAsString();
        } catch (Exception e) {
            publishDateString = "";
        }
        try {
            summary = object.get("summary").getAsString();
        } catch (Exception e) {
            summary = "";
        }
        try {
            text = object.get("text").getAsString();
        } catch (Exception e) {
            text = "";
        }
        try {
            descendants = object.get("descendants").getAsLong();
        } catch (Exception e) {
            descendants = 0;
        }
        try {
            score = object.get("score").getAsLong();
        } catch (Exception e) {
            score = 0;
        }
        try {
            time = object.get("time").getAsLong();
        } catch (Exception e) {
            time = 0;
        }
        // If an element fails to convert the loop stops, keeping the ids added before it, unlike
        // HNItem which resets the list.
        try {
            JsonArray json = object.get("kids").getAsJsonArray();
            for (int i = 0; i < json.size(); i++) kids.add(json.get(i).getAsLong());
        } catch (Exception ignored) {
        }

        try {
            JsonArray json = object.get("authors").getAsJsonArray();
            for (int i = 0; i < json.size(); i++) authors.add(json.get(i).getAsString());
        } catch (Exception ignored) {
        }

        // Reads preferences on every construction, so building many stories parses the stored id
        // list once per story.
        isRead = isStoryRead(context, getHnId());
    }

    public String getStoryBy() {
        return storyBy;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public long getHnId() {
        return hn_id;
    }

    public long getDescendants() {
        return descendants;
    }

    public long getScore() {
        return score;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    public ArrayList<Long> getKids() {
        return kids;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPublishDateString() {
        return publishDateString;
    }

    public String getHtml() {
        return html;
    }

    public ArrayList<String> getAuthors() {
        return authors;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * Updates this object first, then persists the id so stories built later from JSON see it as
     * read.
     */
    public void markAsRead(Context context) {
        isRead = true;
        storeReadId(context, getHnId());
    }

    /**
     * Loads the stored id list, leaves it unchanged if the id is already there, and otherwise
     * appends the id and writes the list back asynchronously with apply.
     */
    private void storeReadId(Context context, long idToStore) {

        Gson gson = new Gson();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        // Get the stored read_ids
        Type type = new TypeToken<ArrayList<Long>>() {
        }.getType();

        String read_stories_string = preferences.getString("read_stories", null);

        // Gson returns null for the missing preference, which becomes an empty list.
        ArrayList<Long> storedIdList = gson.fromJson(read_stories_string, type);
        if(storedIdList == null) storedIdList = new ArrayList<>();

        int index = storedIdList.indexOf(idToStore);
        if(index < 0){
            // Drop the oldest ids once the list grows too long
            if(storedIdList.size() > 117){
                // Once more than 117 ids are stored, the first 30, the oldest since ids are
                // appended, are dropped before adding. Example: 118 ids become 88, then 89 with
                // the new one.
                storedIdList = new ArrayList<>(storedIdList.subList(30,
                        storedIdList.size()));
            }

            // Add the new id
            storedIdList.add(idToStore);

            // Save it
            editor.putString("read_stories", gson.toJson(storedIdList));
            editor.apply();
        }
    }

    /**
     * Returns false when nothing is stored yet, otherwise whether the id appears in the stored
     * list.
     */
    private boolean isStoryRead(Context context, long idToCheck) {
        ArrayList<Long> storedIdList;

        // Get the stored read_ids
        Gson gson = new Gson();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Type type = new TypeToken<ArrayList<Long>>() {
        }.getType();

        String read_stories_string = preferences.getString("read_stories", null);

        storedIdList = gson.fromJson(read_stories_string, type);
        if(storedIdList == null) return false;
        else {
            int index = storedIdList.indexOf(idToCheck);
            return index >= 0;
        }
    }

    public boolean hasText() {
        // Null and the empty string both count as no text.
        return getText() != null && !getText().equals("");
    }

    /**
     * Fetches the story again to get its current reply ids, replaces kids with them, then loads
     * each top-level reply with its whole subtree. With no replies the callback gets an empty list
     * at once; otherwise it gets one call after every reply has finished, holding the loaded,
     * non-deleted top-level comments in id order.
     */
    public void fetchComments(Context context, CommentFetchCallback callback) {
        HackerNewsFirebaseApi.getItem(context, getHnId(), new HackerNewsFirebaseApi.GetItemCallback() {

            @Override
            public void success(HNItem item) {
                class FetchStatus{
                    public static final int STARTED=1000;
                    public static final int SUCCESS=1001;
                    public static final int ERROR=1002;
                }

                Story.this.kids = item.getKids();
                Log.d(TAG, "Total kids: " + kids.size());
                if(item.getKids().size() == 0) callback.success(new ArrayList<Comment>());
                else{
                    final HashMap<Integer, Comment> commentHashMap = new HashMap<>();
                    final HashMap<Integer, Integer> commentFetchStatus = new HashMap<>();
                    final ArrayList<Long> kids = item.getKids();
                    // Kept in a one-element array because the anonymous callbacks can only capture
                    // effectively final locals; it rises once per reply whose subtree finished.
                    final int[] comments_fetched = {0};
                    for (int i=0; i<item.getKids().size(); i++){
                        final Long currentKid = item.getKids().get(i);
                        final int finalI = i;
                        commentFetchStatus.put(i, FetchStatus.STARTED);

                        HackerNewsFirebaseApi.getItem(context, currentKid, new HackerNewsFirebaseApi.GetItemCallback() {
                            @Override
                            public void success(HNItem item) {
                                final Comment comment = new Comment(item);
                                comment.fetchKidsRecursively(context, new Comment.NestedCommentFetchCallback() {
                                    @Override
                                    public void complete(ArrayList<Comment> fetchedKids) {
                                        Log.d(TAG, "Fetched with id " + currentKid);
                                        commentFetchStatus.put(finalI, FetchStatus.SUCCESS);
                                        comment.setSubComments(fetchedKids);
                                        commentHashMap.put(finalI, comment);
                                        comments_fetched[0] +=1;
                                        checkIfAllFetched();
                                    }

                                    @Override
                                    public void onError() {
                                        Log.d(TAG, "Error with id " + currentKid);
                                        commentFetchStatus.put(finalI, FetchStatus.ERROR);
                                        comments_fetched[0] +=1;
                                        checkIfAllFetched();
                                    }

                                    private void checkIfAllFetched() {
                                        // Fires only when every reply has reported; entries that
                                        // errored or are deleted are dropped from the list.
                                        if(comments_fetched[0] == kids.size()){
                                            ArrayList<Comment> comments = new ArrayList<>();
                                            for (int i = 0; i<kids.size(); i++) {
                                                if (commentFetchStatus.get(i) == FetchStatus.SUCCESS &&
                                                        !commentHashMap.get(i).isDeleted())
                                                    comments.add(commentHashMap.get(i));
                                            }
                                            callback.success(comments);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void error(ApiError error) {
                                // A top-level reply that fails to load reports its exception to
                                // the caller right away and is not counted in comments_fetched.
                                Log.e(TAG, "Error: " + error.getException().toString());
                                callback.error(error.getException());
                            }
                        });
                    }
                }
            }

            // A failure to load the story itself is reported as an error.
            @Override
            public void error(ApiError error) {
                callback.error(error.getException());
            }
        });
    }

    /**
     * Walks the comment tree depth first on the calling thread: each top-level reply is reported
     * at level 0 and followed by its replies, then onCompleted runs once at the end. Replies that
     * fail to load are skipped with their subtree.
     */
    public void fetchCommentsInOrder(Context context, CommentFetchInOrderCallBack callback) {
        HNItem parent = HackerNewsFirebaseApi.getItemSync(context, getHnId());

        // A story that fails to load has no comments to walk, so the fetch just completes.
        for (int i=0; parent != null && i<parent.getKids().size(); i++){
            HNItem commentFetched = HackerNewsFirebaseApi.getItemSync(context, parent.getKids().get(i));

            if(commentFetched != null){
                final FlattenedComment flattenedComment = new FlattenedComment(commentFetched);
                flattenedComment.setNesting_level(0);

                callback.onFetch(flattenedComment);
                flattenedComment.fetchKidsInOrder(context, callback);

            }
        }
        callback.onCompleted();
    }

    /**
     * Stores the given list itself, so later changes to it show here.
     */
    public void setKids(ArrayList<Long> kids) {
        this.kids = kids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back in exactly this order; adding, removing or
        // reordering a field here must be mirrored there.
        dest.writeString(storyBy);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(text);
        dest.writeString(summary);
        dest.writeString(imageUrl);
        dest.writeString(publishDateString);
        dest.writeString(html);
        dest.writeLong(hn_id);
        dest.writeLong(descendants);
        dest.writeLong(score);
        dest.writeLong(time);
        dest.writeStringList(authors);
        // The boolean goes in as a byte, 1 for read and 0 otherwise.
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeList(kids);
    }

    // Creator
    public static final Creator<Story> CREATOR = new Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel in) {
            return new Story(in);
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };

    // Create story object from parcel
    protected Story(Parcel in) {
        storyBy = in.readString();
        title = in.readString();
        type =  in.readString();
        url = in.readString();
        text =  in.readString();
        summary = in.readString();
        imageUrl = in.readString();
        publishDateString = in.readString();
        html = in.readString();
        hn_id = in.readLong();
        descendants = in.readLong();
        score = in.readLong();
        time = in.readLong();
        authors = in.createStringArrayList();
        isRead = in.readByte() != 0;
        // readList appends into kids, which the field initializer has already set to an empty
        // list.
        in.readList(kids, Long.class.getClassLoader());
    }

    public interface CommentFetchCallback {
        void success(ArrayList<Comment> comments);

        void error(Exception e);
    }

    public interface CommentFetchInOrderCallBack {
        void onFetch(FlattenedComment comment);

        void onCompleted();
    }

    /**
     * The Long is unboxed into a primitive field, so passing null throws.
     */
    public void setDescendants(Long descendants) {
        this.descendants = descendants;
    }

    /**
     * Cuts out the first style block; it returns the html unchanged when no block is found or
     * something fails.
     */
    private String parseHtml(String html_to_parse) {

        // Only a start tag found after the first character counts, so html that begins with the
        // style tag is returned unchanged.
        int start_index = html_to_parse.indexOf("<style ");
        int end_index = html_to_parse.indexOf("</style>");

        String free_of_styles_html = html_to_parse;
        try {
            if (start_index > 0 && end_index > 0) {
                // Adding 8 skips the length of "</style>". Example: "a<style x>b</style>c" has the
                // start at 1 and the end at 11, giving "a" plus "c", that is "ac".
                free_of_styles_html = html_to_parse.substring(0, start_index)
                        + html_to_parse.substring(end_index + 8);
                Log.d(TAG, "Removed styles from html");
            } else Log.d(TAG, "Did not update html");
        } catch (Exception e) {
            Log.e(TAG, "Error removing styles for html content");
            Log.e(TAG, e.toString());
        }
        return free_of_styles_html;
    }
}
