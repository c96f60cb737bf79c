/*
 * Models a comment as an item plus its loaded replies, and builds that reply tree over the API.
 * fetchKidsRecursively starts one asynchronous fetch per reply id, lets each reply load its own
 * replies the same way, and reports the list once no reply is still pending.
 * getFlattenedCommentsArray then turns a loaded tree into a depth-first list where each entry
 * carries its depth.
 */
package com.fenvitro.hackernews.models;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fenvitro.hackernews.api.ApiError;
import com.fenvitro.hackernews.api.HackerNewsFirebaseApi;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

public class Comment extends HNItem {

    private static final String TAG = "CommentModel";

    /**
     * Starts empty and is replaced whole by setSubComments, so a comment whose replies were never
     * fetched flattens as a leaf.
     */
    private ArrayList<Comment> subComments = new ArrayList<>();

    @SuppressLint("UseSparseArrays")
    public void fetchKidsRecursively(Context context, NestedCommentFetchCallback callback){
        class FetchStatus{
            public static final int STARTED=1000;
            public static final int SUCCESS=1001;
            public static final int ERROR=1002;
        }

        // With no reply ids the callback completes at once with an empty list, which is also what
        // ends the recursion at leaf comments.
        if(getKids().size() == 0) callback.complete(new ArrayList<Comment>());
        else{
            // Both maps are keyed by the reply's position in kids, so results that arrive in any
            // order are still reported in the order of the ids.
            final HashMap<Integer, Comment> commentHashMap = new HashMap<>();
            final HashMap<Integer, Integer> commentFetchStatus = new HashMap<>();
            final ArrayList<Long> kids = getKids();
            for (int i=0; i<getKids().size(); i++){
                final int finalI = i;
                commentFetchStatus.put(i, FetchStatus.STARTED);

                HackerNewsFirebaseApi.getItem(context, getKids().get(i), new HackerNewsFirebaseApi.GetItemCallback() {
                    @Override
                    public void success(HNItem item) {
                        // The reply's own replies are loaded before it is stored, so a SUCCESS
                        // entry holds its subtree as far as it could be loaded.
                        final Comment comment = new Comment(item);
                        comment.fetchKidsRecursively(context, new NestedCommentFetchCallback() {
                            @Override
                            public void complete(ArrayList<Comment> fetchedKids) {
                                comment.setSubComments(fetchedKids);
                                commentHashMap.put(finalI, comment);
                                commentFetchStatus.put(finalI, FetchStatus.SUCCESS);
                                checkIfAllFetched();
                            }

                            @Override
                            public void onError() {
                                commentFetchStatus.put(finalI, FetchStatus.ERROR);
                                checkIfAllFetched();
                            }
                        });
                    }

                    // A reply that fails to load is marked ERROR, so it is left out and the
                    // others are still reported.
                    @Override
                    public void error(ApiError error) {
                        commentFetchStatus.put(finalI, FetchStatus.ERROR);
                        checkIfAllFetched();
                    }

                    // Returns early while any reply is still STARTED; once none is, it gathers the
                    // SUCCESS entries in id order and skips ERROR ones. Example: three ids where
                    // the second fails give a two-item list holding the first and third.
                    private void checkIfAllFetched() {
                        ArrayList<Comment> comments = new ArrayList<>();
                        for (int i = 0; i<kids.size(); i++){
                            if(commentFetchStatus.get(i) == FetchStatus.STARTED) return; // Don't callback if all not fetched
                            else if(commentFetchStatus.get(i) == FetchStatus.SUCCESS) comments.add(commentHashMap.get(i));
                        }
                        callback.complete(comments);
                    }
                });
            }
        }
    }

    public interface NestedCommentFetchCallback{
        void complete(ArrayList<Comment> fetchedKids);
        void onError();
    }

    public Comment(HNItem hnItem){
        super(hnItem);
    }

    public Comment(JsonObject object) {
        super(object);
    }

    public void setSubComments(ArrayList<Comment> commentsList) {
        subComments = commentsList;
    }

    /**
     * Walks the roots depth first: each root that is not deleted is added at level 0, followed by
     * its whole reply subtree. A deleted reply is left out but its own replies still appear, while
     * a deleted root drops its entire subtree. Example: A with reply B with reply C gives A at 0,
     * B at 1, C at 2.
     */
    public static ArrayList<FlattenedComment> getFlattenedCommentsArray(ArrayList<Comment> rootComments){
        ArrayList<FlattenedComment> flattenedComments = new ArrayList<>();

        for(Comment comment : rootComments){

            if(!comment.isDeleted()){
                flattenedComments.add(new FlattenedComment(comment));

                ArrayList<FlattenedComment> subComments = getKidsFlattened(comment, 1);

                for(FlattenedComment subComment : subComments) {
                    if(!subComment.isDeleted()) flattenedComments.add(subComment);
                }
            }
        }

        return flattenedComments;
    }

    /**
     * Returns each reply at the given level followed at once by its replies at level + 1,
     * recursing until a comment has no loaded replies.
     */
    private static ArrayList<FlattenedComment> getKidsFlattened(Comment comment, int level) {
        ArrayList<FlattenedComment> flattened = new ArrayList<>();
        if(comment.getSubComments().size() == 0) return flattened;
        else{
            for(int i = 0;i < comment.getSubComments().size();i++){
                // The new entry is built from the item data only, so the recursion reads replies
                // from the original comment rather than from this entry.
                FlattenedComment flattenedComment = new FlattenedComment(comment.getSubComments().get(i));
                flattenedComment.setNesting_level(level);
                flattened.add(flattenedComment);

                ArrayList<FlattenedComment> subComments = getKidsFlattened(
                        comment.getSubComments().get(i), level + 1);
                if(subComments.size() > 0) flattened.addAll(subComments);
            }
            return flattened;
        }
    }

    public ArrayList<Comment> getSubComments() {
        return subComments;
    }
}
