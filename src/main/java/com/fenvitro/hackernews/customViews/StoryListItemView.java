/*
 * Binds one story row: title, by-line and an optional body. setValues supplies the text. Dark mode
 * and read state each update a stored flag and then reapply all colours and opacities through
 * setTextColors, so those two can be set in either order. setLayoutMode decides whether the body
 * shows by reading the body text already set, so it must be called after setValues.
 */
package com.fenvitro.hackernews.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvitro.hackernews.AppStatus;
import com.fenvitro.hackernews.R;

public class StoryListItemView extends RecyclerView.ViewHolder {
    private static final String TAG = "StoryListItemView";
    private final View selfView;
    private TextView titleTextViewNormal;
    private TextView byLineTextView;
    private TextView bodyTextView;
    /**
     * Both flags are kept so that changing one reapplies the colours with the other's current
     * value.
     */
    private boolean isRead = false;
    private boolean isDarkMode = false;
    /**
     * COMFORTABLE shows a non-empty body and COZY hides it; other values leave the body
     * visibility unchanged.
     */
    private int layoutMode = AppStatus.LAYOUT_MODES.COMFORTABLE;

    public StoryListItemView(View itemView) {
        super(itemView);
        selfView = itemView;
        titleTextViewNormal = itemView.findViewById(R.id.tv_story_list_item_title_normal_mode);
        byLineTextView = itemView.findViewById(R.id.tv_story_list_item_by_line);
        bodyTextView = itemView.findViewById(R.id.tv_story_list_item_body);
    }

    public void setValues(Context context, String title, String byLine, String body) {
        titleTextViewNormal.setText(title);
        byLineTextView.setText(byLine);
        bodyTextView.setText(body);

        // An empty body is hidden here, but a non-empty body is not made visible; setLayoutMode in
        // COMFORTABLE mode does that. title and body must not be null.
        if (body.equals("")) {
            // Math.min keeps substring within bounds for strings shorter than six characters.
            Log.d(TAG, "Body empty, title: " + title.substring(0, Math.min(6, title.length())));
            bodyTextView.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "Body non empty: " + body.substring(0, Math.min(6, body.length())));
        }
    }

    public void setIsDarkMode(Context context, boolean isDarkMode) {
        this.isDarkMode = isDarkMode;
        setTextColors(context);
    }

    public void markIfIsRead(Context context, boolean isRead) {
        this.isRead = isRead;
        setTextColors(context);
    }

    private void setTextColors(Context context) {
        if (isDarkMode) {
            titleTextViewNormal.setTextColor(context.getResources().getColor(R.color.textTitleUnreadDarkMode));
            byLineTextView.setTextColor(context.getResources().getColor(R.color.textByLineUnreadDarkMode));
            bodyTextView.setTextColor(context.getResources().getColor(R.color.textBodyUnreadDarkMode));
        } else {
            titleTextViewNormal.setTextColor(context.getResources().getColor(R.color.textTitleUnreadLightMode));
            byLineTextView.setTextColor(context.getResources().getColor(R.color.textByLineUnreadLightMode));
            bodyTextView.setTextColor(context.getResources().getColor(R.color.textBodyUnreadLightMode));
        }

        // Read rows keep their normal colours and are dimmed by alpha: 0.4 in dark mode and 0.3 in
        // light mode.
        if (isRead) {
            if (isDarkMode) {
                titleTextViewNormal.setAlpha(0.4f);
                byLineTextView.setAlpha(0.4f);
                bodyTextView.setAlpha(0.4f);
            } else {
                titleTextViewNormal.setAlpha(0.3f);
                byLineTextView.setAlpha(0.3f);
                bodyTextView.setAlpha(0.3f);
            }
        } else {
            titleTextViewNormal.setAlpha(1f);
            byLineTextView.setAlpha(1f);
            bodyTextView.setAlpha(1f);
        }
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        if (layoutMode == AppStatus.LAYOUT_MODES.COMFORTABLE) {
            // Comfortable mode shows the body only when its current text is non-empty.
            if (bodyTextView.getText().toString().equals("")) {
                bodyTextView.setVisibility(View.GONE);
            } else {
                bodyTextView.setVisibility(View.VISIBLE);
            }
        } else if (layoutMode == AppStatus.LAYOUT_MODES.COZY) {
            bodyTextView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // Attaches to the whole item view, so a tap anywhere in the row counts.
        selfView.setOnClickListener(onClickListener);
    }
}
