/*
 * Drives the top-stories list: a header row at position 0, one row per story preview in either a
 * full or a compact layout, and a trailing loading row while hasMoreStories is true. stories keeps
 * a placeholder StoryPreview at index 0 that stands for the header, so a story's index in the list
 * equals its adapter position and the loading row falls at stories.size(). Binding the last row
 * calls the bottom-reached callback, which lets the owner fetch more and then call addStories or
 * setHasMoreStories. A story click marks the story read, reports its id and position, and rebinds
 * the list. The nested decoration reads layoutMode from the adapter to space rows.
 */
package com.fenvitro.hackernews.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitro.hackernews.AppStatus;
import com.fenvitro.hackernews.R;
import com.fenvitro.hackernews.Utils;
import com.fenvitro.hackernews.customViews.StoryListHeader;
import com.fenvitro.hackernews.customViews.StoryListItemView;
import com.fenvitro.hackernews.customViews.StoryListLoading;
import com.fenvitro.hackernews.customViews.StoryTitleCompactModeView;
import com.fenvitro.hackernews.models.StoryPreview;

import java.util.ArrayList;

public class TopNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "TopNewsAdapter";

    /**
     * While true, getItemCount reports one row more than stories holds, and that extra row is the
     * loading row.
     */
    private boolean hasMoreStories = true;

    private OnBottomReachedCallback callback = null;

    public interface OnStoryClickListener {
        void onStoryClicked(long storyId, int position);
    }

    public interface OnBottomReachedCallback {
        void onBottomReached();
    }

    private OnStoryClickListener onStoryClickListener;

    private Context mContext;
    /**
     * Index 0 is a placeholder for the header and not a real story.
     */
    private ArrayList<StoryPreview> stories = new ArrayList<>();
    /**
     * COMPACT selects the compact row layout, any other value the full layout.
     */
    private int layoutMode = AppStatus.LAYOUT_MODES.COMFORTABLE;
    private boolean isDarkMode = false;

    /**
     * Distinct view-type values, so RecyclerView keeps a separate holder pool for each kind of
     * row.
     */
    public class ITEM_TYPES {
        public static final int HEADER = 1000;
        public static final int STORY = 1001;
        public static final int STORY_COMPACT = 1002;
        public static final int LOADING = 1003;

    }

    public TopNewsAdapter(Context context, ArrayList<StoryPreview> stories) {
        mContext = context;
        // The placeholder goes in before any stories, which puts the first real story at position
        // 1.
        this.stories.add(new StoryPreview());
        addStories(stories);
    }

    @Override
    public int getItemViewType(int position) {
        // The loading check runs before the header check. Because stories holds at least the
        // placeholder, this position is never 0. With 3 stories, size is 4: position 0 is the
        // header, positions 1 to 3 are stories, position 4 is loading, and the count is 5.
        if (hasMoreStories && position == stories.size())
            return ITEM_TYPES.LOADING;

        if (position == 0)
            return ITEM_TYPES.HEADER;
        else {
            // Every story row gets the same type, so switching the layout mode changes the type of
            // all story rows and new holders are made for them.
            if (layoutMode == AppStatus.LAYOUT_MODES.COMPACT)
                return ITEM_TYPES.STORY_COMPACT;

            return ITEM_TYPES.STORY;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        if (viewType == ITEM_TYPES.HEADER)
            viewHolder = new StoryListHeader(LayoutInflater.from(mContext).inflate(R.layout.cv_story_list_header, null));
        else if (viewType == ITEM_TYPES.LOADING) {
            // This view needs to span the full width.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cv_story_list_loading, parent, false);
            // MATCH_PARENT is replaced with the parent's current width in pixels, so the size is
            // fixed when the holder is created.
            if (v.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
                v.getLayoutParams().width = parent.getWidth();
            }

            if (v.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT)
                v.getLayoutParams().height = parent.getHeight();
            viewHolder = new StoryListLoading(v);
        }
        else if (viewType == ITEM_TYPES.STORY_COMPACT)
            viewHolder = new StoryTitleCompactModeView(LayoutInflater.from(mContext).inflate(R.layout.cv_story_list_item_compact_mode, null));
        else
            viewHolder = new StoryListItemView(LayoutInflater.from(mContext).inflate(R.layout.cv_story_list_item, null));
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The type is worked out again here so that the cast matches the holder onCreateViewHolder
        // made for this position.
        if (getItemViewType(position) == ITEM_TYPES.HEADER) {
            StoryListHeader headerView = (StoryListHeader) holder;
            headerView.setHeaderText("Top Stories");
            headerView.setIsDarkMode(mContext, isDarkMode);
        }
        else if (getItemViewType(position) == ITEM_TYPES.LOADING) {
            StoryListLoading loadingView = (StoryListLoading)holder;
            loadingView.fillWidth();
        }
        else {
            // Common click listener for both types.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At click time the row's current adapter position picks the story, while
                    // onStoryClicked receives the position captured when the row was bound.
                    StoryPreview hnPost = stories.get(holder.getAdapterPosition());
                    hnPost.markAsRead();
                    onStoryClickListener.onStoryClicked(hnPost.getHnId(), position);
                    // Rebinding everything lets the row show its new read state.
                    notifyDataSetChanged();
                }
            };

            // The placeholder at index 0 keeps this index lined up with the story row shown.
            StoryPreview hnPost = stories.get(holder.getAdapterPosition());

            if (layoutMode == AppStatus.LAYOUT_MODES.COMPACT) {
                StoryTitleCompactModeView holderView = (StoryTitleCompactModeView) holder;
                holderView.setText(mContext, hnPost.getTitle());
                holderView.setIsRead(hnPost.isRead());
                holderView.setIsDarkMode(isDarkMode);
                if (onStoryClickListener != null) {
                    holderView.setOnClickListener(clickListener);
                }

            } else {
                StoryListItemView holderView = (StoryListItemView) holder;
                String toPrint = Utils.readableTimeAgoDelta(hnPost.getTimestamp());
                String commentsCount = " comment";
                // The plural is chosen by count: 1 gives " comment", while 0 or 12 give "
                // comments".
                if (hnPost.getDescendants() != 1)
                    commentsCount += "s";

                // Builds text such as "<author>, <time ago>, 12 comments".
                toPrint = hnPost.getStoryBy() + ", " + toPrint + ", " + hnPost.getDescendants() + commentsCount;
                holderView.setValues(mContext, hnPost.getTitle(), toPrint, hnPost.getSummary());
                holderView.markIfIsRead(mContext, hnPost.isRead());
                holderView.setIsDarkMode(mContext, isDarkMode);
                holderView.setLayoutMode(layoutMode);

                if (onStoryClickListener != null) {
                    holderView.setOnClickListener(clickListener);
                }

            }

        }

        // Runs whenever the last position is bound, which is the loading row while more stories
        // remain, so it can run again each time that row is rebound and the callback has to allow
        // repeats.
        if (position == getItemCount() - 1 && callback != null) {
            callback.onBottomReached();
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the loading row, placed after the last story.
        if (hasMoreStories)
            return stories.size() + 1;

        return stories.size();
    }

    public void addStories(ArrayList<StoryPreview> stories) {
        // Appends after what is already there with no check for duplicates, so a story added twice
        // shows twice.
        this.stories.addAll(stories);
        this.notifyDataSetChanged();
    }

    public void setOnStoryClickListener(OnStoryClickListener onStoryClickListener) {
        this.onStoryClickListener = onStoryClickListener;
    }

    public void setIsDarkMode(boolean isDarkMode) {
        this.isDarkMode = isDarkMode;
        this.notifyDataSetChanged();
    }

    public void setStories(ArrayList<StoryPreview> stories) {
        this.stories = new ArrayList<>();
        // A fresh placeholder is needed because the new list replaces the old one, index 0
        // included.
        this.stories.add(new StoryPreview());
        addStories(stories);
        this.notifyDataSetChanged();
    }

    public void addStory(StoryPreview story) {
        // No change notice is sent, so the new row shows only after some later notice.
        stories.add(story);
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        this.notifyDataSetChanged();
    }

    /**
     * Notifies only on a change, and posts the notice, as this can run while the list binds its
     * last row, where a notice throws.
     */
    public void setHasMoreStories(boolean hasMoreStories) {
        if (this.hasMoreStories != hasMoreStories) {
            this.hasMoreStories = hasMoreStories;
            new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
        }
    }

    public void setOnBottomReachedCallback(OnBottomReachedCallback callback) {
        this.callback = callback;
    }

    public static class StoriesListVerticalSpaceDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            // The cast means this decoration works only on a list whose adapter is a
            // TopNewsAdapter.
            int layoutMode = ((TopNewsAdapter)parent.getAdapter()).layoutMode;
            int itemCount = parent.getAdapter().getItemCount();

            // Offsets are in pixels. ++position turns the index into a count, so with 5 rows the
            // view at index 4 is the last one and gets 120; the header gets 100, compact rows 66
            // and full rows 100.
            if (position == 0) // Header
                outRect.bottom = 100;
            else if (++position == itemCount) // Last item
                outRect.bottom = 120;
            else if (layoutMode == AppStatus.LAYOUT_MODES.COMPACT)
                outRect.bottom = 66;
            else
                outRect.bottom = 100; // Regular item.

        }
    }
}
