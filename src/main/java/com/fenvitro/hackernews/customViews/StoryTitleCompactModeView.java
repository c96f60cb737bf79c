/*
 * Holds a story title shown inside a horizontal RecyclerView, with the adapter built from the
 * title text. setText must come first, because it makes a fresh adapter on each call and the
 * click, read and dark-mode calls go to that adapter.
 */
package com.fenvitro.hackernews.customViews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvitro.hackernews.R;
import com.fenvitro.hackernews.adapters.StoryTitleCompactModeAdapter;

public class StoryTitleCompactModeView extends RecyclerView.ViewHolder {
    private final View selfView;
    private RecyclerView marqueeViewRecycler;
    private StoryTitleCompactModeAdapter adapter;
    private boolean isRead;

    public StoryTitleCompactModeView(View itemView) {
        super(itemView);
        selfView = itemView;
        marqueeViewRecycler = itemView.findViewById(R.id.rv_top_stories_compact_list_view);
    }

    public void setText(Context context, String text) {
        // The new adapter replaces the old one, so read, dark-mode and click settings given
        // earlier are not carried over and must be set again.
        adapter = new StoryTitleCompactModeAdapter(context, text);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        marqueeViewRecycler.setLayoutManager(linearLayoutManager);
        marqueeViewRecycler.setAdapter(adapter);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        // adapter is null until setText has been called.
        adapter.setOnClickListener(onClickListener);
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
        if (adapter != null) {
            adapter.setIsRead(isRead);
        }
    }

    public void setIsDarkMode(boolean isDarkMode) {
        if (adapter != null) {
            adapter.setIsDarkMode(isDarkMode);
        }
    }
}
