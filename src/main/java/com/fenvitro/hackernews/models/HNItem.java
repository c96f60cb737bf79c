/*
 * Holds the fields of one API item, built either by copying another item or by reading a JSON
 * object. The JSON constructor reads each field on its own and falls back to a default when it is
 * absent or of the wrong type, so only the id is required.
 */
package com.fenvitro.hackernews.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class HNItem {
    protected Long id; // The item's unique id.
    protected boolean deleted; //true if the item is deleted.
    protected String type;
    protected String by;
    /**
     * Filled from the JSON key "time".
     */
    protected Long timestamp;
    protected String text;
    protected boolean dead;
    protected Long parent; //The comment's parent: either another comment or the relevant story.
    /**
     * Starts empty so an item without replies has an empty list rather than null.
     */
    protected ArrayList<Long> kids = new ArrayList<>(); //The ids of the item's comments.
    protected String url;
    protected Long score; //The story's score, or the votes for the job, poll or poll option.
    protected String title; //The title of the story, poll or job.
    protected Long descendants; //The total comment count.

    /**
     * Copies every field; kids becomes the same list object as the source's, so a change to one
     * list shows in both items.
     */
    public HNItem(HNItem hnItem) {
        this.id = hnItem.getId();
        this.deleted = hnItem.isDeleted();
        this.type = hnItem.getType();
        this.by = hnItem.getBy();
        this.timestamp = hnItem.getTimestamp();
        this.text = hnItem.getText();
        this.dead = hnItem.isDead();
        this.parent = hnItem.getParent();
        this.kids = hnItem.getKids();
        this.url = hnItem.getUrl();
        this.score = hnItem.getScore();
        this.title = hnItem.getTitle();
        this.descendants = hnItem.getDescendants();
    }

    public HNItem(JsonObject object){
        // Read without a fallback: a missing id makes object.get return null and the constructor
        // throws.
        id = object.get("id").getAsLong();
        // Each try below catches both a missing key, where get returns null and the call throws,
        // and a value of the wrong type, then stores a default.
        try{
            deleted = object.get("deleted").getAsBoolean();
        }catch (Exception e){
            deleted = false;
        }
        try{
            type = object.get("type").getAsString();
        }catch (Exception e){
            type="item";
        }
        // A missing author is stored as the text "by", not as an empty string.
        try{
            by = object.get("by").getAsString();
        }catch (Exception e){
            by="by";
        }
        try{
            timestamp = object.get("time").getAsLong();
        }catch (Exception e){
            timestamp=0L;
        }
        try{
            text = object.get("text").getAsString();
        } catch (Exception e){
            text="";
        }
        try{
            dead = object.get("dead").getAsBoolean();
        } catch (Exception e){
            dead=false;
        }
        try{
            parent = object.get("parent").getAsLong();
        } catch (Exception e){
            parent=0L;
        }
        // If any id in the array fails to convert, the whole list is replaced by an empty one
        // rather than kept partly filled.
        try{
            JsonArray json = object.get("kids").getAsJsonArray();
            for (int i=0; i< json.size(); i++) this.kids.add(json.get(i).getAsLong());
        } catch (Exception e){
            kids = new ArrayList<>();
        }
        try{
            url = object.get("url").getAsString();
        } catch (Exception e){
            url="";
        }
        try{
            score = object.get("score").getAsLong();
        } catch (Exception e){
            score=0L;
        }
        try{
            title = object.get("title").getAsString();
        } catch (Exception e){
            title="";
        }
        try{
            descendants = object.get("descendants").getAsLong();
        } catch (Exception e){
            descendants=0L;
        }
    }

    public Long getId() {
        return id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getType() {
        return type;
    }

    public String getBy() {
        return by;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getText() {
        return text;
    }

    public boolean isDead() {
        return dead;
    }

    public Long getParent() {
        return parent;
    }

    public ArrayList<Long> getKids() {
        return kids;
    }

    public String getUrl() {
        return url;
    }

    public Long getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public Long getDescendants() {
        return descendants;
    }
}
