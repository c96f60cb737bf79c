/*
 * Holds a loading row in a story list; the row can stretch to full width, and it accepts a
 * dark-mode call without changing anything.
 */
package com.fenvitro.hackernews.customViews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class StoryListLoading extends RecyclerView.ViewHolder {
    private View view;
    public StoryListLoading(View itemView) {
        super(itemView);
        view = itemView;
    }

    /**
     * Changes the existing layout params in place, and does nothing when the view has no params
     * yet.
     */
    public void fillWidth() {
        if (view != null) {
            if (view.getLayoutParams() != null) {
                view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    public void setIsDarkMode(Context context, boolean isDarkMode) {
    }
}
