/*
 * Shows the paged list of top stories. Loaded stories are kept in EphemeralStoriesStorage and
 * their previews in TopNewsAdapter, in the same order. Pages are fetched one at a time through
 * TopStoriesManager: one on create, another each time the adapter reports the bottom of the list,
 * and a fresh start on refresh. The currently_fetching_page flag and the storage's page counter
 * coordinate these requests. Toolbar buttons refresh the list, cycle the layout mode and flip dark
 * mode, and a double tap on the title opens the credits screen.
 */
package com.fenvitro.hackernews.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvitro.hackernews.AppStatus;
import com.fenvitro.hackernews.EphemeralStoriesStorage;
import com.fenvitro.hackernews.R;
import com.fenvitro.hackernews.adapters.TopNewsAdapter;
import com.fenvitro.hackernews.api.ApiError;
import com.fenvitro.hackernews.customViews.BottomToolbar;
import com.fenvitro.hackernews.managers.TopStoriesManager;
import com.fenvitro.hackernews.models.Story;
import com.fenvitro.hackernews.models.StoryPreview;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class MainActivity extends BaseHNActivity {
    private static final String TAG = "MainActivity";

    private BottomToolbar bottomToolbar;

    private RecyclerView topStoriesView;
    private TopNewsAdapter topNewsAdapter = null;

    private TopStoriesManager topStoriesManager;
    private ConstraintLayout container = null;

    /**
     * True from the start of a page request until its success, its error, a no-more-stories
     * answer or a refresh; while it is set, further fetch calls are ignored.
     */
    private boolean currently_fetching_page = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Initialize top stories manager
        topStoriesManager = new TopStoriesManager(this);

        // Settings for root container
        container = findViewById(R.id.cl_main_activity_container);

        // Settings for bottomToolbar
        bottomToolbar = findViewById(R.id.bottom_toolbar_main_activity);
        bottomToolbar.setTitle("Hacker News");
        setToolbarResources();
        openCreditsOnDoubleTap(bottomToolbar.getTitleView());

        // Settings for the top stories list view
        topStoriesView = findViewById(R.id.rv_top_stories_list_view);
        // Seeds the adapter from stories already in storage, so a recreated activity shows its
        // existing list without waiting for a fetch.
        ArrayList<StoryPreview> startingStoryPreviews =
                StoryPreview.fromStories(EphemeralStoriesStorage.getStories());
        topNewsAdapter = new TopNewsAdapter(this, startingStoryPreviews);

        topNewsAdapter.setOnStoryClickListener(new TopNewsAdapter.OnStoryClickListener() {
            @Override
            public void onStoryClicked(long storyId, int position) {

                // Positions are 1-based here: position 1 opens index 0, and the size check skips
                // positions past the end of storage.
                if (EphemeralStoriesStorage.getStories().size() >= position) {
                    Story clickedStory = EphemeralStoriesStorage.getStories().get(position - 1);
                    Log.d(TAG, "Story clicked: " + clickedStory.getHnId());
                    clickedStory.markAsRead(MainActivity.this);
                    Intent detailsIntent = new Intent(MainActivity.this,
                                                      StoryDetailActivity.class);
                    detailsIntent.putExtra("storyId", clickedStory.getHnId());
                    detailsIntent.putExtra("story", clickedStory);
                    startActivity(detailsIntent);
                }
            }
        });

        topNewsAdapter.setLayoutMode(AppStatus.getLayoutMode());
        // Starts loading the stored page number (0 in a fresh process) while the list view is
        // still being set up; results arrive through callbacks.
        fetchStoriesAndSetAdapter(topNewsAdapter);
        topStoriesView.setLayoutManager(new LinearLayoutManager(this));
        topStoriesView.setAdapter(topNewsAdapter);
        topStoriesView.addItemDecoration(new TopNewsAdapter.StoriesListVerticalSpaceDecoration());

        bottomToolbar.setButtonClickListener(new BottomToolbar.ButtonClickListener() {

            @Override
            public void buttonClicked(int buttonId) {
                // Button 2 refreshes, button 4 flips and saves dark mode, and button 3 advances
                // the layout mode, then updates the adapter and its own icon to match.
                switch (buttonId) {
                    case BottomToolbar.BUTTON_IDS.BUTTON_2:
                        refreshStories();
                        break;
                    case BottomToolbar.BUTTON_IDS.BUTTON_4:
                        AppStatus.setIsDarkMode(MainActivity.this,
                                       !AppStatus.isDarkMode());
                        setIsDarkMode();
                        sendModeSwitchEvent();
                        break;
                    case BottomToolbar.BUTTON_IDS.BUTTON_3:
                        AppStatus.cycleLayoutMode(MainActivity.this);
                        topNewsAdapter.setLayoutMode(AppStatus.getLayoutMode());
                        setBottomToolbarLayoutIcon();
                        break;
                    default:
                        break;
                }
            }
        });

        topNewsAdapter.setOnBottomReachedCallback(new TopNewsAdapter.OnBottomReachedCallback() {
            @Override
            public void onBottomReached() {
                // Paging stops once storage holds 200 stories. The adapter may report the bottom
                // many times, and the fetch guard drops calls made while a request is running.
                if (EphemeralStoriesStorage.getStories().size() < 200) {
                    fetchStoriesAndSetAdapter(topNewsAdapter);
                }
            }
        });
    }

    /**
     * Picks the layout button's icon from the current AppStatus mode. It runs at setup and after
     * every cycle, so the icon follows the saved mode.
     */
    private void setBottomToolbarLayoutIcon() {
        if (bottomToolbar != null) {
            if (AppStatus.getLayoutMode() == AppStatus.LAYOUT_MODES.COMFORTABLE) {
                bottomToolbar.setButtonResource(BottomToolbar.BUTTON_IDS.BUTTON_3,
                        R.drawable.comfortable);
            } else if (AppStatus.getLayoutMode() == AppStatus.LAYOUT_MODES.COZY) {
                bottomToolbar.setButtonResource(BottomToolbar.BUTTON_IDS.BUTTON_3,
                        R.drawable.cozy);
            } else {
                bottomToolbar.setButtonResource(BottomToolbar.BUTTON_IDS.BUTTON_3,
                        R.drawable.compact);
            }
        }
    }

    private void setToolbarResources() {
        bottomToolbar.hideButton(BottomToolbar.BUTTON_IDS.BUTTON_1);
        bottomToolbar.setButtonResource(BottomToolbar.BUTTON_IDS.BUTTON_2,
                R.drawable.refresh);
        setBottomToolbarLayoutIcon();
        // Always starts with the darkmode icon; setIsDarkMode, run from onResume, switches it to
        // lightmode when dark mode is on.
        bottomToolbar.setButtonResource(BottomToolbar.BUTTON_IDS.BUTTON_4,
                R.drawable.darkmode);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void openCreditsOnDoubleTap(TextView view) {
        view.setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector gestureDetector =
                    new GestureDetector(MainActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            Intent aboutActivityIntent = new Intent(MainActivity.this, CreditsActivity.class);
                            startActivity(aboutActivityIntent);

                            return super.onDoubleTap(e);
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true claims every touch on the title, so the detector sees the full
                // touch sequence it needs to recognize a double tap.
                return true;
            }
        });
    }

    /**
     * Clears storage and the adapter, resets the page counter to 0 and has the manager reload
     * story ids, then fetches. The counter must be reset first because the fetch reads it. A page
     * request that is still running is dropped when it answers, so the guard is released here.
     */
    private void refreshStories() {
        EphemeralStoriesStorage.setStories(new ArrayList<Story>());
        topNewsAdapter.setStories(StoryPreview.fromStories(EphemeralStoriesStorage.getStories()));
        EphemeralStoriesStorage.setCurrentPage(0);
        topNewsAdapter.setHasMoreStories(true);
        topStoriesManager.refreshTopStoryIds();
        currently_fetching_page = false;
        fetchStoriesAndSetAdapter(topNewsAdapter);
    }

    private void fetchStoriesAndSetAdapter(final TopNewsAdapter topNewsAdapter) {
        if (!currently_fetching_page) {
            currently_fetching_page = true;
            // Captured once, so the callbacks log and request the same page even though the
            // counter moves on below.
            final int current_page = EphemeralStoriesStorage.getCurrentPage();
            // A refresh replaces the stored list, so answers to a request made before it are
            // dropped.
            final ArrayList<Story> requestedFor = EphemeralStoriesStorage.getStories();

            topStoriesManager.hasStories(current_page, new TopStoriesManager.HasStoriesCallback() {
                @Override
                public void hasStories(boolean hasStories) {
                    if (requestedFor != EphemeralStoriesStorage.getStories()) return;
                    if (hasStories) {
                        bottomToolbar.setLoadingStatus(MainActivity.this, true);
                        topStoriesManager.getPage(current_page,
                                new TopStoriesManager.GetStoriesCallback() {
                            @Override
                            public void success(@NotNull ArrayList<Story> stories) {
                                if (requestedFor != EphemeralStoriesStorage.getStories()) return;
                                Log.d(TAG, "All stories for page " + current_page + " fetched");
                                if (stories.size() > 0) {
                                    // Storage and adapter are appended together, which keeps the
                                    // index alignment the click handler depends on. An empty page
                                    // adds nothing but still clears the guard.
                                    EphemeralStoriesStorage.addStories(stories);
                                    topNewsAdapter.addStories(
                                            StoryPreview.fromStories(stories));
                                    topNewsAdapter.notifyDataSetChanged();
                                }
                                currently_fetching_page = false;
                                bottomToolbar.setLoadingStatus(MainActivity.this, false);
                            }

                            @Override
                            public void error(@NotNull ApiError e) {
                                if (requestedFor != EphemeralStoriesStorage.getStories()) return;
                                // The failed page is asked for again the next time.
                                EphemeralStoriesStorage.setCurrentPage(current_page);
                                currently_fetching_page = false;
                                bottomToolbar.setLoadingStatus(MainActivity.this, false);
                            }
                        });
                        // Advanced right after the request is issued, before it completes; an
                        // error sets it back to the failed page.
                        EphemeralStoriesStorage.setCurrentPage(EphemeralStoriesStorage.getCurrentPage() + 1);
                    } else {
                        // With no page at this index, the adapter is told there are no more
                        // stories and the guard is released without showing the loading status.
                        topNewsAdapter.setHasMoreStories(false);
                        currently_fetching_page = false;
                    }
                }
            });
        }
    }

    /**
     * Restyles everything that depends on dark mode from the shared flag: base activity styling,
     * adapter rows, the root background, and the toggle icon, which shows lightmode while dark
     * mode is on.
     */
    private void setIsDarkMode() {
        baseDarkMode(AppStatus.isDarkMode(), bottomToolbar.isVisible());
        topNewsAdapter.setIsDarkMode(AppStatus.isDarkMode());

        // Settings for root container
        if (container != null) {
            if (AppStatus.isDarkMode()) {
                container.setBackgroundColor(getResources().getColor(R.color.black));
            } else {
                container.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }

        if (AppStatus.isDarkMode()) {
            bottomToolbar.setButtonResource(BottomToolbar.BUTTON_IDS.BUTTON_4,
                    R.drawable.lightmode);
        } else {
            bottomToolbar.setButtonResource(BottomToolbar.BUTTON_IDS.BUTTON_4,
                    R.drawable.darkmode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume because another activity, such as CommentsActivity, can flip
        // the shared flag.
        setIsDarkMode();
    }

    @Override
    public void onBackPressed() {
        // Back and finish both use the base class's versions without a transition animation.
        super.onBackPressedWithoutAnimation();
    }

    @Override
    public void finish() {
        super.finishWithoutAnimation();
    }
}
