package com.fenvitro.hackernews;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.NestedScrollView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitro.hackernews.activities.CommentsActivity;
import com.fenvitro.hackernews.activities.StoryDetailActivity;
import com.fenvitro.hackernews.customViews.BottomToolbar;
import com.fenvitro.hackernews.customViews.CustomImageButton;
import com.fenvitro.hackernews.models.Story;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ly.count.android.sdk.Countly;
import standin.StandInServer;

import static com.fenvitro.hackernews.AppTestSupport.click;
import static com.fenvitro.hackernews.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryDetailActivityTest {
    // Ranked first, with an article and comments; the fourth has none; the sixth has no text.
    private static final long ARTICLE_STORY = 9000, NO_COMMENTS_STORY = 9021, NO_TEXT_STORY = 9035;

    /**
     * Set by open, then read by the helpers and the test bodies; each test opens its own screen.
     */
    private StoryDetailActivity activity;
    private BottomToolbar toolbar;

    /**
     * A Countly queue size of one makes the SDK send each event as soon as it is recorded. This
     * lets the analytics checks below see events without waiting for a full queue.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        Countly.sharedInstance().setEventQueueSizeToSend(1);
    }

    private void open(long storyId) throws Exception {
        // Passes the id to load together with an empty Story. The title and body the tests check
        // can therefore only come from loading by id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity.class)
                .putExtra("storyId", storyId).putExtra("story", new Story());
        activity = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup().get();
        toolbar = activity.findViewById(R.id.bottom_toolbar_story_detail);
        // The wait ends when the loading animation is gone, which must happen on a failed load too
        // for the failure test to get past open.
        idleUntil("the story", () -> activity.findViewById(R.id.loading_animation).getVisibility() == View.GONE);
    }

    /**
     * Maps button numbers 2000 to 2002 onto the first three toolbar buttons by subtracting 2000.
     * Any other number indexes outside the array and throws.
     */
    private boolean disabled(int button) {
        int[] ids = {R.id.image_view_toolbar_button_1, R.id.image_view_toolbar_button_2, R.id.image_view_toolbar_button_3};
        return ((CustomImageButton) toolbar.findViewById(ids[button - 2000])).isDisabled();
    }

    private WebView webView() {
        return activity.findViewById(R.id.webview_story_details);
    }

    @Test
    public void aStoryShowsItsArticleAndEnablesTheToolbar() throws Exception {
        open(ARTICLE_STORY);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollview_story_detail).getVisibility());
        assertEquals("Rust in the kernel", ((TextView) activity.findViewById(R.id.tv_story_detail_title)).getText().toString());
        assertEquals("- Jane Lund. 2026-12-01",
                ((TextView) activity.findViewById(R.id.tv_story_detail_author_publish_date)).getText().toString());
        TextView body = activity.findViewById(R.id.tv_story_detail_body);
        // The body text can arrive after loading has stopped, so the test waits for it before
        // casting it to Spanned.
        idleUntil("the article with its image", () -> body.getText().length() > 0);
        Spanned text = (Spanned) body.getText();
        assertTrue(text.toString().startsWith("The results were better than expected."));
        // The article html must produce exactly one link span and one inline image span.
        assertEquals(1, text.getSpans(0, text.length(), ClickableSpan.class).length);
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_story_detail_header_image).getVisibility());
        // A story with an article and comments has all of its first three buttons enabled.
        assertFalse(disabled(2000) || disabled(2001) || disabled(2002));
        assertEquals("BACK", toolbar.getTitleView().getText().toString());
        idleUntil("the readStory event at the analytics stand-in", () -> StandInServer.analyticsEvents.contains("readStory"));
    }

    @Test
    public void aStoryWithoutCommentsKeepsTheCommentsButtonOff() throws Exception {
        open(NO_COMMENTS_STORY);
        assertTrue(disabled(2000));
        assertFalse(disabled(2001));
        // Clicking the disabled comments button must start no activity.
        click(toolbar, 2000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aStoryThatCannotBeLoadedStopsLoadingAndSaysSo() throws Exception {
        // 1 is unknown to the item API; 900001 is a comment, which the stories service doesn't list.
        for (long storyId : new long[]{1, 900001}) {
            // Reset on each pass so a toast left from the previous id cannot satisfy the check for
            // this one.
            ShadowToast.reset();
            open(storyId);
            assertEquals("Could not load the story", ShadowToast.getTextOfLatestToast());
            // After a failed load the first three buttons all stay disabled.
            assertTrue(disabled(2000) && disabled(2001) && disabled(2002));
        }
    }

    @Test
    public void aStoryWithoutTextOpensItsUrlInTheWebView() throws Exception {
        open(NO_TEXT_STORY);
        // With no text to show, the web view takes the screen in place of the article and loads
        // the story's url.
        assertEquals(View.VISIBLE, webView().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scrollview_story_detail).getVisibility());
        assertEquals("https://example.org/9035/compilers-for-the-rest-of-us", shadowOf(webView()).getLastLoadedUrl());
        // The web toggle is disabled here. Clicking it leaves the web view in place, since there
        // is no article to switch to.
        assertTrue(disabled(2001));
        click(toolbar, 2001);
        assertEquals(View.VISIBLE, webView().getVisibility());
    }

    @Test
    public void theWebButtonTogglesWebAndArticleAndBackWalksTheWebHistoryFirst() throws Exception {
        open(ARTICLE_STORY);
        // Fullscreen is set first, so the check after the toggle proves that switching to the web
        // view clears it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        click(toolbar, 2001);
        assertEquals(View.VISIBLE, webView().getVisibility());
        assertEquals("https://example.org/9000/rust-in-the-kernel", shadowOf(webView()).getLastLoadedUrl());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImageView icon = toolbar.findViewById(R.id.image_view_toolbar_button_2).findViewById(R.id.image_view_toolbar_image_button);
        // After the toggle, the button's icon becomes the article icon, the view it now switches
        // back to.
        assertEquals(R.drawable.article_view, shadowOf(icon.getDrawable()).getCreatedFromResId());
        idleUntil("the switchToWebView event", () -> StandInServer.analyticsEvents.contains("switchToWebView"));

        // The page's loading shows in the toolbar's title.
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // Robolectric's WebView loads no pages, so the client's callbacks are called directly; the
        // toolbar title shows LOADING... while a page is loading.
        client.onPageStarted(webView(), "https://example.org/9000/rust-in-the-kernel", null);
        assertEquals("LOADING...", toolbar.getTitleView().getText().toString());
        client.onPageFinished(webView(), "https://example.org/9000/rust-in-the-kernel");
        assertEquals("BACK", toolbar.getTitleView().getText().toString());

        // Two history entries let the web view go back. Back then steps through the web history
        // once and leaves the screen open.
        shadowOf(webView()).pushEntryToHistory("https://example.org/9000/rust-in-the-kernel");
        shadowOf(webView()).pushEntryToHistory("https://example.org/linked-page");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());

        // On the article view there is no web history to walk, so back finishes the screen.
        click(toolbar, 2001);
        assertEquals(View.GONE, webView().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollview_story_detail).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scrollingDownHidesTheToolbarAndUpOrATapShowsIt() throws Exception {
        open(ARTICLE_STORY);
        NestedScrollView scrollView = activity.findViewById(R.id.scrollview_story_detail);
        // A downward scroll to 300 hides the toolbar, and scrolling back up to 100 shows it again.
        scrollView.scrollTo(0, 300);
        assertFalse(toolbar.isVisible());
        scrollView.scrollTo(0, 100);
        assertTrue(toolbar.isVisible());
        View page = activity.findViewById(R.id.cl_story_detail_container);
        // Each tap on the page toggles the toolbar's visibility.
        page.performClick();
        assertFalse(toolbar.isVisible());
        page.performClick();
        assertTrue(toolbar.isVisible());
    }

    @Test
    public void commentsButtonOpensTheCommentsOfTheStory() throws Exception {
        open(ARTICLE_STORY);
        click(toolbar, 2000);
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The comments screen receives the story as a parcel that carries the id that was loaded.
        assertEquals(ARTICLE_STORY, ((Story) comments.getParcelableExtra("story")).getHnId());
    }

    @Test
    public void shareOffersTheTitleAndUrlAsPlainText() throws Exception {
        open(ARTICLE_STORY);
        click(toolbar, 2002);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share goes through a chooser that wraps a plain-text send intent, with the title as
        // subject and the url as text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Rust in the kernel", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://example.org/9000/rust-in-the-kernel", send.getStringExtra(Intent.EXTRA_TEXT));
        idleUntil("the sharedStory event", () -> StandInServer.analyticsEvents.contains("sharedStory"));
    }

    @Test
    public void darkModeSwitchesThisScreenAndASavedChoiceShowsHere() throws Exception {
        // Saved before opening, so the screen has to pick up dark mode from the stored choice.
        activityPrefs().edit().putBoolean("isDarkMode", true).commit();
        open(ARTICLE_STORY);
        View container = activity.findViewById(R.id.cl_story_details_container);
        ImageView icon = toolbar.findViewById(R.id.image_view_toolbar_button_4).findViewById(R.id.image_view_toolbar_image_button);
        int black = activity.getResources().getColor(R.color.black);
        assertEquals(black, ((ColorDrawable) container.getBackground()).getColor());
        // In dark mode the fourth button shows the light-mode icon, the mode it switches to.
        assertEquals(R.drawable.lightmode, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getResources().getColor(R.color.textTitleUnreadDarkMode),
                ((TextView) activity.findViewById(R.id.tv_story_detail_title)).getCurrentTextColor());

        // 2003 is the fourth button, which the disabled helper cannot address but the click helper
        // can.
        click(toolbar, 2003);
        assertFalse(AppStatus.isDarkMode());
        assertEquals(activity.getResources().getColor(R.color.white), ((ColorDrawable) container.getBackground()).getColor());
        assertEquals(R.drawable.darkmode, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // With a default of true, this passes only if false was actually written.
        assertFalse(activityPrefs().getBoolean("isDarkMode", true));
        idleUntil("the modeSwitch event", () -> StandInServer.analyticsEvents.contains("modeSwitch"));
    }

    /**
     * The same preference file the app reads its saved dark mode from.
     */
    private static android.content.SharedPreferences activityPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("fenvitro.hackernews.pref", Context.MODE_PRIVATE);
    }

    @Test
    public void withoutExtrasTheScreenCloses() {
        // Only create runs, and the screen is already finishing for lack of extras.
        StoryDetailActivity empty = Robolectric.buildActivity(StoryDetailActivity.class).create().get();
        assertTrue(empty.isFinishing());
    }
}
