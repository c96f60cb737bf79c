/*
 * Binds one comment row in a list: author, timestamp and an HTML body, indented by nesting depth.
 * The body is parsed from HTML, and each link is swapped for a span that opens the URL through an
 * ACTION_VIEW intent. Colours follow a dark or light mode chosen by the caller.
 */
package com.fenvitro.hackernews.customViews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.fenvitro.hackernews.R;

public class CommentListItemView extends RecyclerView.ViewHolder {
    private AppCompatTextView author;
    private AppCompatTextView timestamp;
    private AppCompatTextView content;
    private ConstraintLayout layout;
    /**
     * Nesting depth after capping at 5; it sets the left padding.
     */
    private int nested_level = 0;

    public CommentListItemView(View itemView) {
        super(itemView);
        layout = itemView.findViewById(R.id.cl_cv_comment_container);
        author = itemView.findViewById(R.id.tv_cv_comment_author);
        timestamp = itemView.findViewById(R.id.tv_cv_comment_timestamp);
        content = itemView.findViewById(R.id.tv_cv_comment_content);
    }

    public void setValues(Context context, String author, String timestamp, String content, int nested_level) {
        this.author.setText(author);
        this.timestamp.setText(timestamp);
        // Paragraph tags become line breaks before parsing; content must not be null.
        content = content.replaceAll("<p>", "<br/>");
        content = content.replaceAll("</p>", "<br/>");
        setTextViewHTML(context, this.content, content);
        // Depth is capped at 5, so deeper replies stop indenting any further.
        this.nested_level = nested_level > 5 ? 5 : nested_level;

        // Left padding grows by 10 dp per level from 24 dp: level 3 gives 54 dp, and a level of 8
        // is capped to 5 and gives 74 dp.
        int left_padding = 24 + this.nested_level * 10;
        int right_padding = 24;
        int vertical_padding = 10;

        // Converts dp to pixels with the screen density and truncates the result: at density 2.0,
        // 54 dp becomes 108 px.
        float scale = context.getResources().getDisplayMetrics().density;
        left_padding = (int) (left_padding * scale);
        right_padding = (int) (right_padding * scale);
        vertical_padding = (int) (vertical_padding * scale);

        layout.setPadding(left_padding, vertical_padding, right_padding, vertical_padding);
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same range and with the same flags, so
     * the text looks the same but a tap launches a view intent for the span's URL.
     */
    protected void makeLinkClickable(final Context context, SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
                // The new-task flag lets startActivity work when the context is not an Activity.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browserIntent);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    protected void setTextViewHTML(Context context, TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);

        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Collects every link span over the whole parsed text; each one is swapped in place in the
        // builder.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(context, strBuilder, span);
        }
        text.setText(strBuilder);
        // Without LinkMovementMethod the TextView would not pass taps on to the clickable spans.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setDarkMode(Context context, boolean darkMode) {
        if (darkMode) {
            layout.setBackgroundColor(context.getResources().getColor(R.color.black));
            author.setTextColor(context.getResources().getColor(R.color.textTitleUnreadDarkMode));
            timestamp.setTextColor(context.getResources().getColor(R.color.textByLineUnreadDarkMode));
            content.setTextColor(context.getResources().getColor(R.color.textTitleUnreadDarkMode));
        } else {
            layout.setBackgroundColor(context.getResources().getColor(R.color.white));
            author.setTextColor(context.getResources().getColor(R.color.textTitleUnreadLightMode));
            timestamp.setTextColor(context.getResources().getColor(R.color.textByLineUnreadLightMode));
            content.setTextColor(context.getResources().getColor(R.color.textTitleUnreadLightMode));
        }
    }

    /**
     * Hides or shows the inner container rather than the item view itself.
     */
    public void setVisibility(int visibility) {
        layout.setVisibility(visibility);
    }
}
