/*
 * Shows a single headline, given to the constructor, as a one-row list in the compact story
 * layout. The read flag, dark flag and optional click listener are stored in fields and applied to
 * that row on each bind. Every setter calls notifyDataSetChanged so that a change reaches the row
 * already on screen.
 */
package com.fenvitro.hackernews.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitro.hackernews.R;
import com.fenvitro.hackernews.customViews.StoryCompactModeRecyclerView;

import java.util.ArrayList;

public class StoryTitleCompactModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext = null;
    /**
     * Holds exactly the headline passed to the constructor; no method of this class adds more, so
     * the list has one row.
     */
    private ArrayList<String> headlines = new ArrayList<>();
    private View.OnClickListener onClickListener;
    private boolean isRead = false;
    private boolean isDark = false;

    public StoryTitleCompactModeAdapter(Context context, String headline) {
        mContext = context;
        headlines = new ArrayList<>();
        headlines.add(headline);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StoryCompactModeRecyclerView(LayoutInflater.
                from(mContext).inflate(R.layout.cv_story_list_item_compact_view_list_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StoryCompactModeRecyclerView holderView = (StoryCompactModeRecyclerView)holder;
        holderView.setText(headlines.get(position));
        // Both flags go to the row on every bind, so a recycled holder never keeps the state of an
        // earlier bind.
        holderView.setIsReadAndDarkMode(mContext, isRead, isDark);

        // With no listener stored, the adapter attaches nothing to the row.
        if (onClickListener != null ) {
            holderView.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return headlines.size();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        // The rebind is what attaches the new listener to a row that is already bound.
        this.notifyDataSetChanged();
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
        this.notifyDataSetChanged();
    }

    public void setIsDarkMode(boolean isDark) {
        this.isDark = isDark;
        this.notifyDataSetChanged();
    }


}
