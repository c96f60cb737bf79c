/*
 * Holds one story title as a single line of text, shown in dark or light colours and dimmed once
 * read.
 */
package com.fenvitro.hackernews.customViews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvitro.hackernews.R;

public class StoryCompactModeRecyclerView extends RecyclerView.ViewHolder {
    private AppCompatTextView textView;
    public StoryCompactModeRecyclerView(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.tv_cv_comment_story_title_compact_mode);
    }

    /**
     * The text always takes the unread colour; read stories are dimmed by alpha instead, 0.4 in
     * dark mode and 0.3 in light mode.
     */
    public void setIsReadAndDarkMode(Context context, boolean isRead, boolean isDarkMode) {
        if (isDarkMode) {
            textView.setTextColor(context.getResources().getColor(R.color.textTitleUnreadDarkMode));
            if (isRead) {
                textView.setAlpha(0.4f);
            } else {
                textView.setAlpha(1f);
            }
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.textTitleUnreadLightMode));
            if (isRead) {
                textView.setAlpha(0.3f);
            } else {
                textView.setAlpha(1f);
            }
        }
    }

    public void setText(String title) {
        textView.setText(title);
    }

    /**
     * Only the text view receives taps, not the rest of the row.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        textView.setOnClickListener(onClickListener);
    }
}
