/*
 * Represents a comment together with its depth in the reply tree, and can walk its replies depth
 * first with synchronous fetches, reporting each one as it is loaded.
 */
package com.fenvitro.hackernews.models;

import android.content.Context;

import com.fenvitro.hackernews.api.HackerNewsFirebaseApi;

import java.util.concurrent.CountDownLatch;

public class FlattenedComment extends Comment {
    /**
     * Zero for a top-level comment and one more for each reply level below it.
     */
    private int nesting_level;

    public FlattenedComment(HNItem commentFetched) {
        super(commentFetched);
        nesting_level = 0;
    }

    public int getNesting_level() {
        return nesting_level;
    }

    public void setNesting_level(int nestingLevel) {
        this.nesting_level = nestingLevel;
    }

    /**
     * Reports each reply through onFetch before descending into it, at one level deeper than this
     * comment, so callers get comments in display order; a reply that comes back null is skipped
     * along with its subtree.
     */
    public void fetchKidsInOrder(Context context, Story.CommentFetchInOrderCallBack callback) {

        // Block the task till all the comments are fetched
        final CountDownLatch latch = new CountDownLatch(1);

        // Every path counts the latch down before await is reached, so await returns at once; the
        // waiting comes from the synchronous fetches themselves.
        if(getKids().size() == 0) latch.countDown();
        else{
            for (int i=0; i<getKids().size(); i++){

                HNItem commentFetched = HackerNewsFirebaseApi.getItemSync(context, getKids().get(i));

                if(commentFetched != null){
                    final FlattenedComment flattenedComment = new FlattenedComment(commentFetched);
                    flattenedComment.setNesting_level(getNesting_level() + 1);

                    callback.onFetch(flattenedComment);
                    flattenedComment.fetchKidsInOrder(context, callback);

                }
            }
            latch.countDown();
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Set again, so the rest of a cancelled walk sees the cancellation.
            Thread.currentThread().interrupt();
        }
    }
}
