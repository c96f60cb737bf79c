/*
 * Feeds a RecyclerView with parsed comments, one row per comment showing user, age, HTML body and
 * indentation, styled for dark or light mode. setComments keeps a copy of the list with its last
 * comment repeated once more, and onBindViewHolder hides that final row, so it takes up space at
 * the end without showing anything. The nested decoration adds a bottom offset to whatever row
 * sits at the last adapter position.
 */
package com.fenvitro.hackernews.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitro.hackernews.R;
import com.fenvitro.hackernews.customViews.CommentListItemView;
import com.fenvitro.hackernews.models.HtmlParsedComment;

import java.util.ArrayList;

public class CommentsViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final String TAG = "CommentsViewAdapter";

    private final Context context;

    /**
     * The adapter's own copy, one entry longer than the caller's list whenever that list is
     * non-empty.
     */
    private ArrayList<HtmlParsedComment> comments = new ArrayList<>();
    private boolean isDarkMode = false;

    public CommentsViewAdapter(Context context, ArrayList<HtmlParsedComment>comments, boolean isDarkMode) {
        this.context = context;
        this.setComments(comments);
        this.isDarkMode = isDarkMode;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentListItemView(LayoutInflater.
                from(context).inflate(R.layout.cv_commet_list_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CommentListItemView holderView = (CommentListItemView)holder;
        // Position indexes the padded copy, so the last position gets the repeated comment.
        HtmlParsedComment hnComment = comments.get(position);

        holderView.setValues(context,
                hnComment.getUser(),
                hnComment.getTimeAgo(),
                hnComment.getHtmlString(),
                hnComment.getIndentation());

        // Theme and visibility are set again on every bind because a recycled row keeps what its
        // earlier position gave it; the visible branch undoes a hide left over from the padding
        // row.
        holderView.setDarkMode(context, isDarkMode);

        // Make the last item invisible.
        if (position == this.getItemCount() - 1)
            holderView.setVisibility(View.INVISIBLE);
        else
            holderView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // Counts the padding row too: 5 comments give 6 rows.
        return comments.size();
    }

    public void setIsDarkMode(boolean isDarkMode) {
        this.isDarkMode = isDarkMode;
        // A full rebind is needed so rows already on screen pick up the new theme.
        this.notifyDataSetChanged();
    }

    public void setComments(ArrayList<HtmlParsedComment> comments) {
        // Copies the caller's list and then repeats its last element: [a, b, c] becomes [a, b, c,
        // c]. An empty list stays empty, a null list throws, and no change notice is sent here.
        this.comments = new ArrayList<>();
        this.comments.addAll(comments);
        if (comments.size() > 0)
            this.comments.add(comments.get(comments.size() - 1));
    }

    /**
     * Adds some vertical space at the end of list.
     */
    public static class CommentsListVerticalSpaceDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)view.getLayoutParams();
            // Adapter positions start at 0, so with 6 rows the view at position 5 matches and gets
            // a 300-pixel bottom offset.
            if (lp.getViewAdapterPosition() + 1 == parent.getAdapter().getItemCount())
                outRect.bottom = 300;
        }
    }
}
