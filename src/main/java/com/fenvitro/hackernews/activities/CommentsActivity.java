/*
 * Shows a story's title line and its flattened comment thread, with a bottom toolbar for back,
 * share and dark-mode switching. onCreate reads the story from the launching intent and builds an
 * empty adapter. It then requests comments for the story's getHnId(); the callback puts the loaded
 * list into the adapter on the UI thread and hides the loading animation. Dark mode comes from the
 * shared AppStatus flag and is reapplied on every resume, so a switch made on another screen shows
 * up here.
 */
package com.fenvitro.hackernews.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvitro.hackernews.AppStatus;
import com.fenvitro.hackernews.R;
import com.fenvitro.hackernews.Utils;
import com.fenvitro.hackernews.adapters.CommentsViewAdapter;
import com.fenvitro.hackernews.api.HackerNewsNextabitApi;
import com.fenvitro.hackernews.customViews.BottomToolbar;
import com.fenvitro.hackernews.models.HtmlParsedComment;
import com.fenvitro.hackernews.models.Story;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

public class CommentsActivity extends BaseHNActivity {
    private static final String TAG = "CommentsActivity";

    private BottomToolbar bottomToolbar = null;
    private AppCompatTextView title;
    private AppCompatTextView titleHint;

    private CommentsViewAdapter adapter = null;
    private ConstraintLayout layout;
    private RecyclerView commentsListView;
    /**
     * Starts empty and is used only to build the adapter; fetched comments reach the adapter
     * through setComments instead.
     */
    private ArrayList<HtmlParsedComment> comments = new ArrayList<>();
    private Thread thread = null;
    private LottieAnimationView animationView = null;

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_view);

        animationView = findViewById(R.id.loading_animation);
        commentsListView = findViewById(R.id.rv_comments_list_view);
        layout = findViewById(R.id.cl_layout_comment_activity);
        bottomToolbar = findViewById(R.id.bottom_toolbar_comments);
        // Must run after bottomToolbar is looked up, because it sets the toolbar's title and
        // icons.
        setToolbarResources();

        // Falls back to an empty Story when the intent has no extras, so the title lines below
        // still have an object to read.
        Story story = new Story();
        if (getIntent().getExtras() != null) {
            story = getIntent().getExtras().getParcelable("story");
        }
        title = findViewById(R.id.tv_cv_comment_story_title);
        titleHint = findViewById(R.id.tv_cv_comment_story_title_hint);

        title.setText(story.getTitle());
        titleHint.setText(story.getStoryBy() + ", "  + Utils.readableTimeAgoDelta(story.getTime())
                + ", " + story.getDescendants() + " comments");

        Log.d(TAG, "Starting main fetch");
        bottomToolbar.setLoadingStatus(this, true);
        // Runs before the adapter exists, so its adapter update is skipped here; the adapter gets
        // the mode through its constructor instead.
        setDarkMode();

        adapter = new CommentsViewAdapter(this, comments, AppStatus.isDarkMode());
        commentsListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        commentsListView.setAdapter(adapter);
        commentsListView.addItemDecoration(new CommentsViewAdapter.CommentsListVerticalSpaceDecoration());
        adapter.notifyDataSetChanged();
        // A final copy, so the anonymous listeners below can capture the story chosen above.
        final Story finalStory = story;

        bottomToolbar.setButtonClickListener(new BottomToolbar.ButtonClickListener() {
            @Override
            public void buttonClicked(int buttonId) {
                // The title closes the screen, button 3 shares the story title and URL through a
                // chooser, and button 4 flips the saved dark-mode flag and restyles the screen.
                if (buttonId == BottomToolbar.BUTTON_IDS.TITLE_TEXT) {
                    finish();
                } else if (buttonId == BottomToolbar.BUTTON_IDS.BUTTON_3) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, finalStory.getTitle());
                    sendIntent.putExtra(Intent.EXTRA_TEXT, finalStory.getUrl());
                    startActivity(Intent.createChooser(sendIntent, "Share"));
                } else if (buttonId == BottomToolbar.BUTTON_IDS.BUTTON_4) {
                    AppStatus.setIsDarkMode(CommentsActivity.this,
                            !AppStatus.isDarkMode());
                    setDarkMode();
                    setToolbarResources();
                    if (adapter != null) {
                        adapter.setIsDarkMode(AppStatus.isDarkMode());
                    }
                    sendModeSwitchEvent();
                }
            }
        });

        HackerNewsNextabitApi.getFlattenedComments(this, story.getHnId(),
                new HackerNewsNextabitApi.GetFlattenedComments() {
            @Override
            public void success(final ArrayList<HtmlParsedComment> comments) {
                // Posted to the UI thread because Android views may only be changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animationView.setVisibility(View.GONE);
                        commentsListView.setVisibility(View.VISIBLE);
                        bottomToolbar.setLoadingStatus(CommentsActivity.this, false);
                        // Replaces the adapter's list with the fetched comments; the refresh call
                        // below then redraws the whole list.
                        adapter.setComments(comments);
                        adapter.notifyDataSetChanged();

                        Map<String, String> analyticEventSegmentation = new HashMap<>();
                        analyticEventSegmentation.put("story", finalStory.getTitle());
                        // Records one readComments analytics event, segmented by the story title.
                        Countly.sharedInstance().recordEvent("readComments",
                                analyticEventSegmentation, 1);
                    }
                });
            }

            @Override
            public void error(final Exception error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the loading stops and a message says the comments could not
                        // be loaded.
                        animationView.setVisibility(View.GONE);
                        bottomToolbar.setLoadingStatus(CommentsActivity.this, false);
                        Toast.makeText(CommentsActivity.this, "Could not load the comments",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

    }

    /**
     * The dark-mode button shows the opposite mode's icon: lightmode while dark mode is on,
     * darkmode otherwise.
     */
    private void setToolbarResources() {
        bottomToolbar.setTitle("BACK");
        if (bottomToolbar != null) {
            bottomToolbar.setButtonResource(BottomToolbar.BUTTON_IDS.BUTTON_3,
                    R.drawable.share);
            if (AppStatus.isDarkMode()) {
                bottomToolbar.setButtonResource(BottomToolbar.BUTTON_IDS.BUTTON_4,
                        R.drawable.lightmode);
            } else {
                bottomToolbar.setButtonResource(BottomToolbar.BUTTON_IDS.BUTTON_4,
                        R.drawable.darkmode);
            }
        }
    }

    /**
     * Applies the shared flag to the base activity styling, the root background, both title text
     * colors and, once it exists, the adapter.
     */
    private void setDarkMode() {
        boolean isDarkMode = AppStatus.isDarkMode();
        baseDarkMode(isDarkMode, bottomToolbar.isVisible());
        if (isDarkMode) {
            layout.setBackgroundColor(getResources().getColor(R.color.black));
            title.setTextColor(getResources().getColor(R.color.textTitleUnreadDarkMode));
            titleHint.setTextColor(getResources().getColor(R.color.textByLineUnreadDarkMode));
        } else {
            layout.setBackgroundColor(getResources().getColor(R.color.white));
            title.setTextColor(getResources().getColor(R.color.textTitleUnreadLightMode));
            titleHint.setTextColor(getResources().getColor(R.color.textByLineUnreadLightMode));
        }
        if (adapter != null) {
            adapter.setIsDarkMode(isDarkMode);
        }
    }

    protected void onResume() {
        super.onResume();
        // Reapplied because AppStatus may have been switched in another activity while this one
        // was paused.
        setDarkMode();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Interrupts the worker thread only when one has been stored in the thread field.
        if (thread != null) {
            thread.interrupt();
        }
    }
}
