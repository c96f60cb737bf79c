/*
 * Runs the launch flow from SplashActivity into MainActivity under Robolectric and checks the
 * top-stories list. It covers paging ten stories at a time from 25 top ids, refresh, failure while
 * offline, the layout and dark-mode buttons, read marking, and the title's double tap. Loaded
 * stories go into the process-wide EphemeralStoriesStorage, and the tests read its list and
 * current page to follow paging. The adapter shows a header row, one row per story and, while more
 * pages remain, a loading row, so ten stories make 12 rows.
 */
package com.fenvitro.hackernews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitro.hackernews.activities.CreditsActivity;
import com.fenvitro.hackernews.activities.MainActivity;
import com.fenvitro.hackernews.activities.SplashActivity;
import com.fenvitro.hackernews.activities.StoryDetailActivity;
import com.fenvitro.hackernews.adapters.TopNewsAdapter;
import com.fenvitro.hackernews.customViews.BottomToolbar;
import com.fenvitro.hackernews.models.Story;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static com.fenvitro.hackernews.AppTestSupport.click;
import static com.fenvitro.hackernews.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by launch, or built directly in the offline test.
     */
    private MainActivity main;
    private RecyclerView list;
    private BottomToolbar toolbar;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
    }

    /**
     * The splash must start MainActivity and finish itself; MainActivity is then built from that
     * same intent. The wait for 12 rows means the header, page 0 and the loading row are all in.
     */
    private void launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        list = main.findViewById(R.id.rv_top_stories_list_view);
        toolbar = main.findViewById(R.id.bottom_toolbar_main_activity);
        idleUntil("the first page", () -> list.getAdapter().getItemCount() == 12);
    }

    /**
     * Reads the top ids straight from the server, so the expected order does not depend on the
     * app.
     */
    private static List<Long> topIds() throws Exception {
        String base = StandInServer.startForApp();
        try (InputStreamReader reader = new InputStreamReader(new URL(base + "/v0/topstories.json").openStream())) {
            return new ArrayList<>(java.util.Arrays.asList(new Gson().fromJson(reader, Long[].class)));
        }
    }

    /**
     * The ids of the stored stories, in list order.
     */
    private static List<Long> storedIds() {
        List<Long> ids = new ArrayList<>();
        for (Story story : EphemeralStoriesStorage.getStories()) ids.add(story.getHnId());
        return ids;
    }

    /** Lays the list out at its last row at once, so the loading row asks for the next page before the looper runs. */
    private void reachTheBottomNow() {
        // Measuring and laying out at the current size binds the last row right away, without
        // waiting for a looper pass.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /**
     * The holder is null for a position that has not been laid out, so callers scroll and wait for
     * it first.
     */
    private View row(int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void launchShowsTheHeaderThenTheFirstTenTopStoriesAndALoadingRow() throws Exception {
        launch();
        // The stored stories are the first ten top ids in order.
        assertEquals(topIds().subList(0, 10), storedIds());
        TopNewsAdapter adapter = (TopNewsAdapter) list.getAdapter();
        // Position 0 is the header and position 11, after ten stories, is the loading row.
        assertEquals(TopNewsAdapter.ITEM_TYPES.HEADER, adapter.getItemViewType(0));
        assertEquals(TopNewsAdapter.ITEM_TYPES.LOADING, adapter.getItemViewType(11));
        assertEquals("Top Stories", text(row(0), R.id.tv_story_list_header));

        Story first = EphemeralStoriesStorage.getStories().get(0);
        View firstRow = row(1);
        assertEquals(first.getTitle(), text(firstRow, R.id.tv_story_list_item_title_normal_mode));
        // The by-line joins author, relative time and comment count, separated by commas.
        assertEquals(first.getStoryBy() + ", 10 minutes ago, 8 comments", text(firstRow, R.id.tv_story_list_item_by_line));
        assertEquals(first.getSummary(), text(firstRow, R.id.tv_story_list_item_body));
        assertFalse(first.getSummary().isEmpty());

        // The eighth story has one comment: the by-line is singular.
        list.scrollToPosition(8);
        // Row 8 may not be laid out until the list scrolls, so the test waits for its holder.
        idleUntil("row 8", () -> list.findViewHolderForAdapterPosition(8) != null);
        assertTrue(text(row(8), R.id.tv_story_list_item_by_line).endsWith(", 1 comment"));
        // While nothing is loading, the toolbar title shows the app name.
        assertEquals("Hacker News", toolbar.getTitleView().getText().toString());
    }

    @Test
    public void reachingTheBottomAppendsPagesUntilTheIdsRunOut() throws Exception {
        launch();
        // Scrolling to the loading row requests the next page. That gives 20 stories after page 1
        // and 25 after page 2, because page 2 holds only ids 20 to 24.
        for (int stories : new int[]{20, 25}) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idleUntil(stories + " stories", () -> EphemeralStoriesStorage.getStories().size() == stories);
        }
        // After the last page, the stored stories match all top ids in order.
        assertEquals(topIds(), storedIds());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // No page 3 is asked for, and the loading row goes.
        idleUntil("the loading row to go", () -> list.getAdapter().getItemCount() == 26
                && list.findViewHolderForAdapterPosition(25) != null);
        // None of the visible rows is a loading row.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertNotEquals(TopNewsAdapter.ITEM_TYPES.LOADING, list.getChildViewHolder(list.getChildAt(i)).getItemViewType());
        }
        // The counter holds the next page to fetch: pages 0, 1 and 2 have loaded, so it reads 3.
        assertEquals(3, EphemeralStoriesStorage.getCurrentPage());
        assertEquals(25, EphemeralStoriesStorage.getStories().size());

        // A refresh starts paging again, loading row and all.
        click(toolbar, 2001);
        // After the refresh the list is back to 12 rows, with a loading row at position 11.
        idleUntil("page 0 again", () -> list.getAdapter().getItemCount() == 12);
        assertEquals(TopNewsAdapter.ITEM_TYPES.LOADING, list.getAdapter().getItemViewType(11));
    }

    @Test
    public void refreshClearsTheListAndShowsPageZeroAgain() throws Exception {
        launch();
        // Row 11 is the loading row, and binding it requests page 1.
        list.scrollToPosition(11);
        idleUntil("page 1", () -> EphemeralStoriesStorage.getStories().size() == 20);

        // The refresh empties the list at once, before page 0 comes back.
        click(toolbar, 2001);
        assertTrue(EphemeralStoriesStorage.getStories().size() < 20);
        // Once page 0 is back, the counter reads 1, as after the first launch.
        idleUntil("page 0 again", () -> EphemeralStoriesStorage.getStories().size() == 10
                && EphemeralStoriesStorage.getCurrentPage() == 1);
        assertEquals(topIds().subList(0, 10), storedIds());
        idleUntil("the rows", () -> list.getAdapter().getItemCount() == 12);
        assertEquals(TopNewsAdapter.ITEM_TYPES.LOADING, list.getAdapter().getItemViewType(11));

        // A refresh while page 1 is still loading drops that page and shows page 0 alone.
        reachTheBottomNow();
        assertEquals(2, EphemeralStoriesStorage.getCurrentPage());
        // Refreshing now must show page 0 alone, with no page 1 stories mixed in when they arrive
        // late.
        click(toolbar, 2001);
        idleUntil("page 0 once more", () -> EphemeralStoriesStorage.getCurrentPage() == 1
                && list.getAdapter().getItemCount() == 12);
        assertEquals(topIds().subList(0, 10), storedIds());
    }

    @Test
    public void whenTheServersAreDownTheLoadingEndsAndTheFailedPageIsAskedForAgain() throws Exception {
        // The top ids can't be fetched at start: the loading row goes, and a refresh loads page 0.
        StandInServer.offline = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.rv_top_stories_list_view);
        toolbar = main.findViewById(R.id.bottom_toolbar_main_activity);
        idleUntil("the loading row to go", () -> list.getAdapter().getItemCount() == 1);
        StandInServer.offline = false;
        // Back online, a refresh loads page 0 into 12 rows.
        click(toolbar, 2001);
        idleUntil("page 0", () -> list.getAdapter().getItemCount() == 12);

        // Page 1 fails: the counter goes back to it, so the next fetch asks for page 1 again.
        StandInServer.offline = true;
        reachTheBottomNow();
        assertEquals("LOADING...", toolbar.getTitleView().getText().toString());
        idleUntil("the failure", () -> toolbar.getTitleView().getText().toString().equals("Hacker News"));
        // The counter is back at 1 and the ten stories of page 0 are unchanged.
        assertEquals(1, EphemeralStoriesStorage.getCurrentPage());
        assertEquals(10, EphemeralStoriesStorage.getStories().size());
    }

    @Test
    public void layoutButtonCyclesComfortableCozyCompactAndIsSaved() throws Exception {
        launch();
        // The third button's icon, which id 2002 clicks.
        ImageView icon = toolbar.findViewById(R.id.image_view_toolbar_button_3)
                .findViewById(R.id.image_view_toolbar_image_button);
        // On start the list uses the comfortable layout.
        assertEquals(R.drawable.comfortable, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The first click switches to cozy, which hides each story's body. The mode is saved as
        // "layoutMode" in the app's own preferences file.
        click(toolbar, 2002);
        assertEquals(AppStatus.LAYOUT_MODES.COZY, AppStatus.getLayoutMode());
        assertEquals(R.drawable.cozy, shadowOf(icon.getDrawable()).getCreatedFromResId());
        idleUntil("cozy rows", () -> row(1).findViewById(R.id.tv_story_list_item_body).getVisibility() == View.GONE);
        SharedPreferences prefs = main.getSharedPreferences("fenvitro.hackernews.pref", Context.MODE_PRIVATE);
        assertEquals(AppStatus.LAYOUT_MODES.COZY, prefs.getInt("layoutMode", 0));

        // The second click switches to compact, which uses its own row view type.
        click(toolbar, 2002);
        assertEquals(R.drawable.compact, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(TopNewsAdapter.ITEM_TYPES.STORY_COMPACT, list.getAdapter().getItemViewType(1));
        idleUntil("compact rows", () -> row(1).findViewById(R.id.rv_top_stories_compact_list_view) != null);

        // The third click wraps round to comfortable.
        click(toolbar, 2002);
        assertEquals(AppStatus.LAYOUT_MODES.COMFORTABLE, AppStatus.getLayoutMode());
        assertEquals(TopNewsAdapter.ITEM_TYPES.STORY, list.getAdapter().getItemViewType(1));
    }

    @Test
    public void darkModeSwitchesColoursAndIconAndASavedChoiceIsLoadedOnStart() throws Exception {
        launch();
        View container = main.findViewById(R.id.cl_main_activity_container);
        ImageView icon = toolbar.findViewById(R.id.image_view_toolbar_button_4)
                .findViewById(R.id.image_view_toolbar_image_button);
        // The switch changes the container background, the icon, and the colour of row titles.
        click(toolbar, 2003);
        assertTrue(AppStatus.isDarkMode());
        assertEquals(main.getResources().getColor(R.color.black), ((ColorDrawable) container.getBackground()).getColor());
        assertEquals(R.drawable.lightmode, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(main.getResources().getColor(R.color.textTitleUnreadDarkMode),
                ((TextView) row(1).findViewById(R.id.tv_story_list_item_title_normal_mode)).getCurrentTextColor());
        click(toolbar, 2003);
        assertFalse(AppStatus.isDarkMode());
        assertEquals(R.drawable.darkmode, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A restart loads the saved choice.
        main.getSharedPreferences("fenvitro.hackernews.pref", Context.MODE_PRIVATE).edit()
                .putBoolean("isDarkMode", true).commit();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        View restartedContainer = restarted.findViewById(R.id.cl_main_activity_container);
        assertEquals(main.getResources().getColor(R.color.black),
                ((ColorDrawable) restartedContainer.getBackground()).getColor());
    }

    @Test
    public void clickingAStoryOpensItAndMarksItReadForGood() throws Exception {
        launch();
        // Clicking a story row opens StoryDetailActivity with both the story id and the Story
        // object as extras.
        Story first = EphemeralStoriesStorage.getStories().get(0);
        row(1).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(StoryDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(first.getHnId(), opened.getLongExtra("storyId", 0));
        assertEquals(first.getTitle(), ((Story) opened.getParcelableExtra("story")).getTitle());
        // The clicked row's title fades to 0.3 alpha, while its neighbour stays fully opaque.
        idleUntil("the faded row", () -> row(1).findViewById(R.id.tv_story_list_item_title_normal_mode).getAlpha() == 0.3f);
        assertEquals(1f, row(2).findViewById(R.id.tv_story_list_item_title_normal_mode).getAlpha(), 0);

        // After a restart the story is read again from the saved list.
        EphemeralStoriesStorage.setStories(new ArrayList<>());
        EphemeralStoriesStorage.setCurrentPage(0);
        launch();
        assertTrue(EphemeralStoriesStorage.getStories().get(0).isRead());
        assertEquals(0.3f, row(1).findViewById(R.id.tv_story_list_item_title_normal_mode).getAlpha(), 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("read_stories", "").contains(String.valueOf(first.getHnId())));
    }

    @Test
    public void doubleTapOnTheTitleOpensTheCredits() throws Exception {
        launch();
        TextView title = toolbar.getTitleView();
        // A down and up 50ms apart, followed by a second down 100ms later, make a double tap. The
        // credits open on that second down, with no second up sent, and a single tap opens
        // nothing.
        long t = SystemClock.uptimeMillis();
        title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        title.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent credits = shadowOf(main).getNextStartedActivity();
        assertEquals(CreditsActivity.class.getName(), credits.getComponent().getClassName());
    }
}
