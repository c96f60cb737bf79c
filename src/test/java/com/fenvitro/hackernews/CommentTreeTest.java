/*
 * Checks how Story and Comment turn a story's item tree into comments. fetchComments builds the
 * tree asynchronously, fetchCommentsInOrder walks it in a blocking way on a worker thread, and
 * Comment.getFlattenedCommentsArray turns root comments into depth-tagged rows. Story 9000 on the
 * server has three root comments, each with a reply chain two levels deep, and comment 900002 is
 * marked deleted. Results are compared as "id@level" strings, so one assertion checks both order
 * and depth.
 */
package com.fenvitro.hackernews;

import com.fenvitro.hackernews.models.Comment;
import com.fenvitro.hackernews.models.FlattenedComment;
import com.fenvitro.hackernews.models.Story;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenvitro.hackernews.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentTreeTest {
    /**
     * Built in setUp with only an id, so its kids can come only from the fetch.
     */
    private Story story;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        JsonObject json = new JsonObject();
        json.addProperty("id", 9000);
        story = new Story(RuntimeEnvironment.getApplication(), json);
    }

    /**
     * Formats each row as id, "@", nesting level; for example, root comment 900001 becomes
     * "900001@0".
     */
    private static List<String> idsAndLevels(List<FlattenedComment> comments) {
        List<String> result = new ArrayList<>();
        for (FlattenedComment comment : comments) result.add(comment.getId() + "@" + comment.getNesting_level());
        return result;
    }

    @Test
    public void fetchCommentsBuildsTheTreeInKidOrderAndFlattensItDepthFirstWithoutTheDeleted() throws Exception {
        // Holds every success list, so the test can check after the wait that the callback fired
        // exactly once.
        List<List<Comment>> results = new ArrayList<>();
        story.fetchComments(RuntimeEnvironment.getApplication(), new Story.CommentFetchCallback() {
            @Override
            public void success(ArrayList<Comment> comments) {
                results.add(comments);
            }

            @Override
            public void error(Exception e) {
                // Fails the test if the fetch reports an error for a story the server knows.
                throw new AssertionError(e);
            }
        });
        idleUntil("the comment tree", () -> !results.isEmpty());
        // Root comments keep the order of the story's kid ids, and the fetch also fills
        // story.getKids(), which was empty in the JSON built in setUp.
        ArrayList<Comment> roots = new ArrayList<>(results.get(0));
        assertEquals(Arrays.asList(900001L, 900004L, 900007L), Arrays.asList(roots.get(0).getId(), roots.get(1).getId(), roots.get(2).getId()));
        assertEquals(3, roots.size());
        assertEquals(Arrays.asList(900001L, 900004L, 900007L), story.getKids());
        // 900002 is deleted: it is left out, and its reply stays at its own depth.
        assertEquals(Arrays.asList("900001@0", "900003@2", "900004@0", "900005@1", "900006@2", "900007@0", "900008@1", "900009@2"),
                idsAndLevels(Comment.getFlattenedCommentsArray(roots)));
        // No second success arrives after the first.
        assertEquals(1, results.size());
    }

    /** Runs the blocking in-order walk on a worker thread, as it must be, until it completes. */
    private static List<FlattenedComment> walkInOrder(Story story) throws InterruptedException {
        // completed is a one-element array because the lambda may capture only effectively final
        // locals but must still set the flag.
        List<FlattenedComment> fetched = new ArrayList<>();
        boolean[] completed = {false};
        new Thread(() -> story.fetchCommentsInOrder(RuntimeEnvironment.getApplication(),
                new Story.CommentFetchInOrderCallBack() {
                    @Override
                    public void onFetch(FlattenedComment comment) {
                        fetched.add(comment);
                    }

                    @Override
                    public void onCompleted() {
                        completed[0] = true;
                    }
                })).start();
        // The main looper keeps running while the worker thread blocks, so the network callbacks
        // can arrive and the walk can finish.
        idleUntil("the walk to complete", () -> completed[0]);
        return fetched;
    }

    @Test
    public void fetchCommentsInOrderWalksEveryCommentDepthFirst() throws Exception {
        // Unlike the flattened list, the walk includes deleted 900002 at level 1, so all nine
        // comments come back.
        assertEquals(Arrays.asList("900001@0", "900002@1", "900003@2", "900004@0", "900005@1", "900006@2", "900007@0", "900008@1", "900009@2"),
                idsAndLevels(walkInOrder(story)));
    }

    @Test
    public void itemsThatFailToLoadEndTheFetchesInsteadOfLeavingThemWaiting() throws Exception {
        // The item API doesn't know story 1: fetchComments reports an error.
        JsonObject json = new JsonObject();
        // Id 1 is unknown to the item API, so the story fails to load.
        json.addProperty("id", 1);
        Story missing = new Story(RuntimeEnvironment.getApplication(), json);
        List<Exception> errors = new ArrayList<>();
        missing.fetchComments(RuntimeEnvironment.getApplication(), new Story.CommentFetchCallback() {
            @Override
            public void success(ArrayList<Comment> comments) {
                throw new AssertionError("success for a story that failed to load");
            }

            @Override
            public void error(Exception e) {
                errors.add(e);
            }
        });
        // Waits for the error; the success callback above throws if it is ever called.
        idleUntil("the error", () -> !errors.isEmpty());

        // The blocking walk over the same story completes with nothing fetched.
        assertTrue(walkInOrder(missing).isEmpty());

        // A reply that fails to load is left out and its sibling still comes back.
        JsonObject parent = new JsonObject();
        // Parent 2 lists one known reply and id 1, which fails; the known reply must still be
        // delivered through complete.
        parent.addProperty("id", 2);
        JsonArray kids = new JsonArray();
        kids.add(900001L);
        kids.add(1L);
        parent.add("kids", kids);
        List<ArrayList<Comment>> replies = new ArrayList<>();
        new Comment(parent).fetchKidsRecursively(RuntimeEnvironment.getApplication(), new Comment.NestedCommentFetchCallback() {
            @Override
            public void complete(ArrayList<Comment> fetchedKids) {
                replies.add(fetchedKids);
            }

            @Override
            public void onError() {
                // Partial results are expected through complete, so the test fails if the whole
                // fetch is reported as an error.
                throw new AssertionError("the replies that loaded were lost");
            }
        });
        idleUntil("the replies", () -> !replies.isEmpty());
        // Only 900001 is returned; the reply that failed is dropped, not replaced with a
        // placeholder.
        assertEquals(1, replies.get(0).size());
        assertEquals(900001L, (long) replies.get(0).get(0).getId());
    }

    /**
     * Builds a comment tree locally with no network; every comment gets the given replies as
     * sub-comments, even if the list is empty.
     */
    private static Comment comment(long id, boolean deleted, Comment... replies) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("deleted", deleted);
        Comment comment = new Comment(json);
        comment.setSubComments(new ArrayList<>(Arrays.asList(replies)));
        return comment;
    }

    @Test
    public void aDeletedRootIsDroppedWithItsRepliesAndADeletedReplyAlone() {
        // Root 1 is deleted and has reply 2; root 3 has deleted reply 4, which has reply 5, and a
        // second reply 6.
        ArrayList<Comment> roots = new ArrayList<>(Arrays.asList(
                comment(1, true, comment(2, false)),
                comment(3, false, comment(4, true, comment(5, false)), comment(6, false))));
        // Root 1 and its reply 2 both disappear. Deleted 4 alone is skipped, and its reply 5 keeps
        // depth 2, so the result is 3@0, 5@2, 6@1.
        assertEquals(Arrays.asList("3@0", "5@2", "6@1"), idsAndLevels(Comment.getFlattenedCommentsArray(roots)));
    }
}
