/*
 * Opens CreditsActivity once and checks, in a single pass, that it runs full screen. It also
 * checks that the handle texts carry clickable spans that open profile pages, and that the
 * message's only URL link draws without an underline. Finally it checks that tapping the icon
 * starts an activity while tapping the background closes the screen.
 */
package com.fenvitro.hackernews;

import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvitro.hackernews.activities.CreditsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreditsActivityTest {
    @Test
    public void handlesLinkToProfilesLinksHaveNoUnderlineTheIconOpensTheMakerAndATapCloses() {
        CreditsActivity activity = Robolectric.buildActivity(CreditsActivity.class).setup().get();
        // A non-zero bitwise AND means the window has FLAG_FULLSCREEN set.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        TextView craftsmen = activity.findViewById(R.id.tv_credits_activity_craftsmen);
        Spanned handles = (Spanned) craftsmen.getText();
        // The craftsmen text holds three clickable handles; the second span must cover exactly its
        // handle text.
        ClickableSpan[] links = handles.getSpans(0, handles.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        assertEquals("@maker_two", handles.subSequence(handles.getSpanStart(links[1]), handles.getSpanEnd(links[1])).toString());
        // Clicking the span starts an ACTION_VIEW intent for that handle's profile URL.
        links[1].onClick(craftsmen);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals("https://www.twitter.com/maker_two", profile.getDataString());
        Spanned testers = (Spanned) ((TextView) activity.findViewById(R.id.tv_credits_activity_alpha_testers_1)).getText();
        // The first alpha-tester text carries eleven clickable handles.
        assertEquals(11, testers.getSpans(0, testers.length(), ClickableSpan.class).length);

        Spanned message = (Spanned) ((TextView) activity.findViewById(R.id.tv_credits_message)).getText();
        URLSpan[] urls = message.getSpans(0, message.length(), URLSpan.class);
        assertEquals(1, urls.length);
        // The paint starts underlined, so after updateDrawState a false value shows that the span
        // itself turns the underline off.
        TextPaint paint = new TextPaint();
        paint.setUnderlineText(true);
        urls[0].updateDrawState(paint);
        assertFalse(paint.isUnderlineText());

        // Tapping the icon opens a page but leaves the credits screen open.
        activity.findViewById(R.id.cl_credits_activity_fenvitro_icon_container).performClick();
        assertEquals("https://maker.example", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
        // A tap anywhere on the container finishes the activity.
        activity.findViewById(R.id.cl_credits_activity_container).performClick();
        assertTrue(activity.isFinishing());
    }
}
