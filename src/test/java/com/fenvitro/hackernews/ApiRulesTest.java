/*
 * Checks, under Robolectric against the server that AppTestSupport.startApp starts, two rules the
 * story list depends on. TopStoriesManager slices the top ids into pages of ten.
 * HybridApiKt.getStories merges each story's answers into one list. Each callback adds its result
 * to the shared answers and errors lists. Because the network replies on other threads, each test
 * then runs the main looper with idleUntil until the expected count arrives.
 */
package com.fenvitro.hackernews;

import android.app.Application;

import com.fenvitro.hackernews.api.ApiError;
import com.fenvitro.hackernews.api.GetStoriesCallback;
import com.fenvitro.hackernews.api.HybridApiKt;
import com.fenvitro.hackernews.managers.TopStoriesManager;
import com.fenvitro.hackernews.models.Story;

import org.jetbrains.annotations.NotNull;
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

/** The rules the list rests on: page slicing, and merging the two APIs' answers. */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {
    /**
     * JUnit builds a new instance for each test method, so these lists start empty in every test
     * and only this test's callbacks fill them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<List<Story>> answers = new ArrayList<>();
    private final List<ApiError> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears the stored stories and page counter that another test may have left in the
        // process.
        AppTestSupport.startApp();
    }

    /**
     * Success lists go to answers and failures go to errors, so a test can count how many times
     * each callback fired, not just what came back.
     */
    private GetStoriesCallback collect() {
        return new GetStoriesCallback() {
            @Override
            public void success(@NotNull ArrayList<Story> stories) {
                answers.add(stories);
            }

            @Override
            public void error(@NotNull ApiError apiError) {
                errors.add(apiError);
            }
        };
    }

    @Test
    public void pagesAreSlicedByTenAndAPagePastTheEndIsEmpty() throws Exception {
        TopStoriesManager manager = new TopStoriesManager(app);
        // With 25 top ids and ten per page, pages 0 and 1 are full, page 2 holds ids 20 to 24, and
        // page 3 starts past the end, so only the fourth flag should stay false.
        boolean[] hasStories = new boolean[4];
        for (int page = 0; page < 4; page++) {
            final int index = page;
            manager.hasStories(page, has -> hasStories[index] = has);
        }
        // hasStories answers only once the ids have loaded, so waiting for all 25 also waits for
        // the four flags.
        idleUntil("the top ids", () -> manager.getIds().size() == 25);
        assertTrue(hasStories[0] && hasStories[1] && hasStories[2] && !hasStories[3]);

        for (int page : new int[]{2, 3}) {
            manager.getPage(page, new TopStoriesManager.GetStoriesCallback() {
                @Override
                public void success(@NotNull ArrayList<Story> stories) {
                    answers.add(stories);
                }

                @Override
                public void error(@NotNull ApiError error) {
                    errors.add(error);
                }
            });
            // Waiting for answers.size() to equal page minus one means page 2 gives answer 0 and
            // page 3 gives answer 1, so the two results stay in order.
            idleUntil("page " + page, () -> answers.size() == page - 1);
        }
        // Page 2 is the slice from index 20 to 25: five stories, starting with the id at index 20.
        assertEquals(5, answers.get(0).size());
        assertEquals(manager.getIds().subList(20, 25).get(0), Long.valueOf(answers.get(0).get(0).getHnId()));
        // A page past the end ends in a success with an empty list, not in an error.
        assertEquals(0, answers.get(1).size());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void hybridStoriesTakeKidsFromTheirOwnItemAndCallBackOnce() throws Exception {
        // The ids are deliberately out of numeric order, so the result must follow the given order
        // and not a sorted one.
        HybridApiKt.getStories(app, Arrays.asList(9021L, 9000L, 9007L), collect());
        idleUntil("the stories", () -> !answers.isEmpty());
        // The sleep and one more looper pass give a duplicate success callback time to arrive, so
        // the count of 1 also checks that no duplicate came.
        Thread.sleep(200);
        idleUntil("nothing more", () -> true);
        assertEquals(1, answers.size());
        List<Story> stories = answers.get(0);
        assertEquals(Arrays.asList(9021L, 9000L, 9007L), Arrays.asList(stories.get(0).getHnId(), stories.get(1).getHnId(), stories.get(2).getHnId()));
        // Kids and descendants come from each story's own item: the first has none, and the second
        // has three root comments and 8 descendants.
        assertTrue(stories.get(0).getKids().isEmpty());
        assertEquals(Arrays.asList(900001L, 900004L, 900007L), stories.get(1).getKids());
        assertEquals(8, stories.get(1).getDescendants());
        assertEquals(Long.valueOf(900701L), stories.get(2).getKids().get(0));
    }

    @Test
    public void unknownIdsFailAtTheItemApiAndStillEndInOneEmptySuccess() throws Exception {
        // The item API does not know ids 1 and 2; both fall out of the result, but the caller
        // still gets exactly one success and no error.
        HybridApiKt.getStories(app, Arrays.asList(1L, 2L), collect());
        idleUntil("the answer", () -> !answers.isEmpty());
        assertEquals(0, answers.get(0).size());
        assertTrue(errors.isEmpty());
    }
}
