/*
 * Shows a full-screen credits page. Tapping anywhere closes it, tapping the maker icon opens a web
 * page, and names written as @handles become links to Twitter profiles. Link spans already in the
 * message text are replaced with a subclass that draws without underlines. The status bar is
 * hidden on create and again on every resume.
 */
package com.fenvitro.hackernews.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.fenvitro.hackernews.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreditsActivity extends BaseHNActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideStatusBar();

        setContentView(R.layout.activity_credits);
        final ConstraintLayout layout =
                findViewById(R.id.cl_credits_activity_container);
        final ConstraintLayout fenvitroIconContainer =
                findViewById(R.id.cl_credits_activity_fenvitro_icon_container);

        // Any tap on the root container that no child handles closes the credits.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fenvitroIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://maker.example"));
                startActivityWithoutAnimation(intent);
            }
        });

        TextView tvMessage = findViewById(R.id.tv_credits_message);
        // Needs the TextView's text to be Spannable; otherwise the cast throws ClassCastException.
        removeUnderlines((Spannable) tvMessage.getText());

        // Handles are separated by bullets; only the @-prefixed words match, so the separators
        // stay plain text.
        setTwitterHandlesInTV(
                findViewById(R.id.tv_credits_activity_craftsmen),
                "@maker_one •"
                        + " @maker_two •"
                        + " @maker_three"
        );

        setTwitterHandlesInTV(
                findViewById(R.id.tv_credits_activity_alpha_testers_1),
                "@tester_01 •"
                        + " @tester_02 •"
                        + " @tester_03 •"
                        + " @tester_04 •"
                        + " @tester_05 •"
                        + " @tester_06 •"
                        + " @tester_07 •"
                        + " @tester_08 •"
                        + " @tester_09 •"
                        + " @tester_10 •"
                        + " @tester_11"
        );
    }

    private void setTwitterHandlesInTV(TextView textView, String text) {
        SpannableString s = new SpannableString(text);
        // Matches @ followed by letters, digits, underscores and hyphens. In "@maker_one •" the
        // match covers offsets 0 to 10 and stops at the space.
        Pattern p = Pattern.compile("@([A-Za-z0-9_-]+)");
        Matcher m = p.matcher(s);
        while (m.find()) {
            int i1 = m.start();
            int i2 = m.end();

            // Covers the same range as the click span below, and supplies the handle's color
            // because that click span draws nothing.
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#1F1F1F")),
                    i1,
                    i2,
                    0);
            final String tag = m.group(0);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // group(0) includes the @, which is stripped before building the profile URL.
                    String handle = tag.replace("@", "");
                    Intent intent =
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://www.twitter.com/" + handle));
                    startActivityWithoutAnimation(intent);
                }

                // Left empty so handles get no underline or link color from ClickableSpan's
                // default drawing.
                @Override
                public void updateDrawState(TextPaint ds) {

                }
            };
            s.setSpan(clickableSpan, i1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(s);
        // Without LinkMovementMethod, taps would not reach the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void removeUnderlines(Spannable p_Text) {
        URLSpan[] spans =
                p_Text.getSpans(0, p_Text.length(), URLSpan.class);

        // Loops over a snapshot array, so removing and re-adding spans inside the loop is allowed.
        // Each replacement keeps the same URL and range.
        for(URLSpan span:spans) {
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);
            p_Text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            p_Text.setSpan(span, start, end, 0);
        }
    }

    private class URLSpanNoUnderline extends URLSpan {
        URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the normal link color; only the underline is turned off afterward.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    protected void onResume() {
        super.onResume();
        // Reapplied on each resume, for example after coming back from an opened link.
        hideStatusBar();
    }
}
