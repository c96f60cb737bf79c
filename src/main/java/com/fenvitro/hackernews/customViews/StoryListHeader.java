/*
 * Shows a header line in a story list, coloured for dark or light mode.
 */
package com.fenvitro.hackernews.customViews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvitro.hackernews.R;

public class StoryListHeader extends RecyclerView.ViewHolder {
    private TextView header;
    public StoryListHeader(View itemView) {
        super(itemView);
        header = itemView.findViewById(R.id.tv_story_list_header);
    }

    public void setHeaderText(String text) {
        header.setText(text);
    }

    /**
     * Uses the unread title colours, the same ones that story titles use.
     */
    public void setIsDarkMode(Context context, boolean isDarkMode) {
        if (isDarkMode) {
            header.setTextColor(context.getResources().getColor(R.color.textTitleUnreadDarkMode));
        } else {
            header.setTextColor(context.getResources().getColor(R.color.textTitleUnreadLightMode));
        }
    }
}
