/*
 * Drives CommentsActivity under Robolectric with a Story passed as the "story" extra. It checks
 * the story header, the flattened comment rows, what happens when loading fails, and the bottom
 * toolbar's back, share and dark-mode buttons. setUp opens story 9000, whose comments come from
 * StandInServer. A test can call open again to replace the activity, list and toolbar. Analytics
 * events sent through Countly are read back from StandInServer.analyticsEvents.
 */
package com.fenvitro.hackernews;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitro.hackernews.activities.CommentsActivity;
import com.fenvitro.hackernews.customViews.BottomToolbar;
import com.fenvitro.hackernews.models.Story;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.count.android.sdk.Countly;
import standin.StandInServer;

import static com.fenvitro.hackernews.AppTestSupport.click;
import static com.fenvitro.hackernews.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {
    private CommentsActivity activity;
    private RecyclerView list;
    private BottomToolbar toolbar;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        // A queue size of 1 makes Countly send each event as soon as it is recorded, so
        // readComments reaches the server without waiting for a batch.
        Countly.sharedInstance().setEventQueueSizeToSend(1);
        open(9000);
    }

    /**
     * A time 600 seconds in the past is what makes the header read "10 minutes ago", and
     * descendants 8 gives "8 comments".
     */
    private void open(long storyId) {
        JsonObject json = new JsonObject();
        json.addProperty("id", storyId);
        json.addProperty("title", "Rust in the kernel");
        json.addProperty("by", "ada");
        json.addProperty("url", "https://example.org/9000/rust-in-the-kernel");
        json.addProperty("time", System.currentTimeMillis() / 1000 - 600);
        json.addProperty("descendants", 8);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                .putExtra("story", new Story(RuntimeEnvironment.getApplication(), json));
        // setup runs the activity through create, start and resume, so the comment fetch has
        // already begun.
        activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.rv_comments_list_view);
        toolbar = activity.findViewById(R.id.bottom_toolbar_comments);
    }

    @Test
    public void showsEveryCommentOfTheItemPageInOrderIndentedByDepth() throws Exception {
        // The list becomes visible only once the comments are in, and by then the loading
        // animation must be gone.
        idleUntil("the comments", () -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_animation).getVisibility());
        assertEquals("BACK", toolbar.getTitleView().getText().toString());
        assertEquals("Rust in the kernel", ((TextView) activity.findViewById(R.id.tv_cv_comment_story_title)).getText().toString());
        assertEquals("ada, 10 minutes ago, 8 comments",
                ((TextView) activity.findViewById(R.id.tv_cv_comment_story_title_hint)).getText().toString());

        // The deleted comment is not on the page; its reply keeps its depth.
        List<String> expected = Arrays.asList("ada 0", "dmitri 2", "grace 0", "dmitri 1", "jules 2", "ada 0", "elena 1", "jules 2");
        List<String> shown = new ArrayList<>();
        // Depth is worked back from the row's left padding, assuming 24dp of base padding plus
        // 10dp per level. For example, 44dp of padding gives (44 - 24) / 10 = 2.
        float density = activity.getResources().getDisplayMetrics().density;
        for (int i = 0; i < expected.size(); i++) {
            // Scrolling brings the row into view so that its view holder exists before it is read.
            list.scrollToPosition(i);
            final int position = i;
            idleUntil("row " + i, () -> list.findViewHolderForAdapterPosition(position) != null);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            int depth = (int) ((row.getPaddingLeft() / density - 24) / 10);
            shown.add(((TextView) row.findViewById(R.id.tv_cv_comment_author)).getText() + " " + depth);
        }
        assertEquals(expected, shown);
        list.scrollToPosition(0);
        idleUntil("row 0", () -> list.findViewHolderForAdapterPosition(0) != null);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The first row shows a relative timestamp and the full comment body, checked by its first
        // and last sentences.
        assertTrue(((TextView) first.findViewById(R.id.tv_cv_comment_timestamp)).getText().toString().endsWith("ago"));
        String content = ((TextView) first.findViewById(R.id.tv_cv_comment_content)).getText().toString().trim();
        assertTrue(content, content.startsWith("Not sure I agree.") && content.endsWith("The second point ignores cost."));

        // The extra last row only makes room below the list.
        assertEquals(9, list.getAdapter().getItemCount());
        list.scrollToPosition(8);
        idleUntil("the last row", () -> list.findViewHolderForAdapterPosition(8) != null);
        // The extra row takes up space but draws nothing.
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(8).itemView.getVisibility());
        // Once the comments have been shown, a readComments event must reach the server.
        idleUntil("the readComments event", () -> StandInServer.analyticsEvents.contains("readComments"));

        // Id 2004 clicks the title, which reads BACK and finishes the activity.
        click(toolbar, 2004);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageThatFailsToLoadStopsTheLoadingAndSaysSo() throws Exception {
        // The item page of an unknown id is not found.
        open(1);
        idleUntil("the loading to stop", () -> activity.findViewById(R.id.loading_animation).getVisibility() == View.GONE);
        // The failure is reported with a toast, and the title still offers BACK.
        assertEquals("Could not load the comments", ShadowToast.getTextOfLatestToast());
        assertEquals("BACK", toolbar.getTitleView().getText().toString());
    }

    @Test
    public void toolbarSharesTheStoryAndSwitchesDarkMode() throws Exception {
        // Id 2002 clicks the third button. The share intent arrives wrapped in a chooser, so the
        // ACTION_SEND intent is read from its EXTRA_INTENT.
        click(toolbar, 2002);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Rust in the kernel", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://example.org/9000/rust-in-the-kernel", send.getStringExtra(Intent.EXTRA_TEXT));

        // The fourth button's icon, which id 2003 clicks.
        ImageView icon = toolbar.findViewById(R.id.image_view_toolbar_button_4).findViewById(R.id.image_view_toolbar_image_button);
        click(toolbar, 2003);
        assertTrue(AppStatus.isDarkMode());
        // In dark mode the icon shows lightmode, the mode the next click switches to.
        assertEquals(R.drawable.lightmode, shadowOf(icon.getDrawable()).getCreatedFromResId());
        View layout = activity.findViewById(R.id.cl_layout_comment_activity);
        assertEquals(activity.getResources().getColor(R.color.black), ((ColorDrawable) layout.getBackground()).getColor());
        // The rows are drawn again after the switch, so the test waits for a child before checking
        // that the author uses the dark-mode text colour.
        idleUntil("the comments", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        assertEquals(activity.getResources().getColor(R.color.textTitleUnreadDarkMode),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_cv_comment_author)).getCurrentTextColor());
        // A second click switches back, and the icon returns to darkmode.
        click(toolbar, 2003);
        assertFalse(AppStatus.isDarkMode());
        assertEquals(R.drawable.darkmode, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
