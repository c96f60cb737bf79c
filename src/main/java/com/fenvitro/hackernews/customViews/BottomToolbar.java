/*
 * A bottom bar with a title and four image buttons that can slide off the screen and back, and can
 * shimmer its title while loading. Taps on the buttons and the title reach one ButtonClickListener
 * as a BUTTON_IDS value, and disabled buttons send nothing. show and hide run a four-state slide
 * machine. Each starts a translationY animator through moveToolbar and, through setFutureState,
 * posts a main-thread task that sets the resting state once the slide should be over. Calling
 * either one mid-slide reverses the slide from the point it had reached instead of restarting it.
 */
package com.fenvitro.hackernews.customViews;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.fenvitro.hackernews.R;

public class BottomToolbar extends ConstraintLayout {
    private static final String TAG = "BottomToolbar";
    private TextView toolbarTitle;
    private CustomImageButton imageButton1, imageButton2, imageButton3, imageButton4;
    /**
     * Last title passed to setTitle, which setLoadingStatus puts back when loading ends; it is
     * null if setTitle was never called.
     */
    private String currentTitleText;

    // Animation stuff
    private class STATES {
        /**
         * These values are only compared with each other, so any four distinct ints would work.
         */
        private static final int VISIBLE = 1000;
        private static final int MOVING_DOWN = 1001;
        private static final int INVISIBLE = 1002;
        private static final int MOVING_UP = 1003;
    }

    /**
     * Length in ms of a full slide; show and hide also use it to work out the remaining part of a
     * reversed slide.
     */
    private static final int SLIDE_ANIMATION_DURATION = 300;
    /**
     * Starts as VISIBLE because the view is first laid out on screen with no translation.
     */
    private int current_state = STATES.VISIBLE;
    /**
     * Animator of the slide in progress or last run; moveToolbar replaces it on each call, and
     * show and hide read its played time when reversing.
     */
    private ObjectAnimator animator = null;
    /**
     * Posts on the main looper so the state change runs on the UI thread, the same thread as the
     * animator.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Pending state change from setFutureState, kept so that a newer call can remove it.
     */
    private Runnable mRunnable = null;
    /**
     * Length in ms of one fade of the title shimmer; a full dim-and-back cycle takes twice this,
     * 800 ms.
     */
    private static final int SHIMMER_HALF_CYCLE = 400;

    // Interface
    private ButtonClickListener listener = null;
    /**
     * Receives one BUTTON_IDS value for each accepted tap.
     */
    public interface ButtonClickListener {
        void buttonClicked(int button_id);
    }

    /**
     * Ids that callers pass to the button methods and receive in buttonClicked; TITLE_TEXT is only
     * reported by taps, because getButtonForId maps it to no button.
     */
    public static class BUTTON_IDS {
        public static final int BUTTON_1 = 2000;
        public static final int BUTTON_2 = 2001;
        public static final int BUTTON_3 = 2002;
        public static final int BUTTON_4 = 2003;
        public static final int TITLE_TEXT = 2004;
    }

    /**
     * True while the shimmer should keep cycling; stopTitleShimmer clears it, and it is checked
     * after each fade back to full opacity.
     */
    private boolean continueAnimation = false;

    // CONSTRUCTORS
    public BottomToolbar(Context context) {
        super(context);
        init();
    }

    public BottomToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout into this view and wires the clicks; every constructor calls it, so the
     * child fields are set once construction finishes.
     */
    private void init() {
        inflate(getContext(), R.layout.cv_bottom_toolbar, this);
        toolbarTitle = findViewById(R.id.tv_toolbar_title);
        imageButton1 = findViewById(R.id.image_view_toolbar_button_1);
        imageButton2 = findViewById(R.id.image_view_toolbar_button_2);
        imageButton3 = findViewById(R.id.image_view_toolbar_button_3);
        imageButton4 = findViewById(R.id.image_view_toolbar_button_4);

        imageButton1.setClickListener(new CustomImageButton.CustomImageButtonClickListener() {
            @Override
            public void clicked() {
                // The listener and the disabled flag are both read at click time, so a listener
                // set later, or a button disabled later, still takes effect.
                if (listener != null) {
                    if (!imageButton1.isDisabled()) {
                        listener.buttonClicked(BUTTON_IDS.BUTTON_1);
                    }
                }
            }
        });

        imageButton2.setClickListener(new CustomImageButton.CustomImageButtonClickListener() {
            @Override
            public void clicked() {
                if (listener != null) {
                    if (!imageButton2.isDisabled()) {
                        listener.buttonClicked(BUTTON_IDS.BUTTON_2);
                    }
                }
            }
        });

        imageButton3.setClickListener(new CustomImageButton.CustomImageButtonClickListener() {
            @Override
            public void clicked() {
                if (listener != null) {
                    if (!imageButton3.isDisabled()) {
                        listener.buttonClicked(BUTTON_IDS.BUTTON_3);
                    }
                }
            }
        });

        imageButton4.setClickListener(new CustomImageButton.CustomImageButtonClickListener() {
            @Override
            public void clicked() {
                if (listener != null) {
                    if (!imageButton4.isDisabled()) {
                        listener.buttonClicked(BUTTON_IDS.BUTTON_4);
                    }
                }
            }
        });

        // Title taps have no disabled state and go to the listener whenever one is set.
        toolbarTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.buttonClicked(BUTTON_IDS.TITLE_TEXT);
                }
            }
        });
    }

    // ANIMATIONS
    public void show() {
        // Visibility is set before the state check so that a toolbar left INVISIBLE by a finished
        // hide is drawn again while it slides up; in VISIBLE or MOVING_UP nothing else happens.
        setVisibility(VISIBLE);
        if (current_state == STATES.INVISIBLE) {
            current_state = STATES.MOVING_UP;
            moveToolbar(getHeight(), 0f, 0);
            setFutureState(STATES.VISIBLE, SLIDE_ANIMATION_DURATION);
        } else if (current_state == STATES.MOVING_DOWN) {
            current_state = STATES.MOVING_UP;
            long currentPos = animator.getCurrentPlayTime();
            moveToolbar(getHeight(), 0f, SLIDE_ANIMATION_DURATION - currentPos);
            setFutureState(STATES.VISIBLE, currentPos);
        }
    }

    /**
     * Mirror of show: only VISIBLE or MOVING_UP start a slide down, and setVisibility(INVISIBLE)
     * waits for the posted state change instead of happening here.
     */
    public void hide() {
        if (current_state == STATES.VISIBLE) {
            current_state = STATES.MOVING_DOWN;
            moveToolbar(0f, getHeight(), 0);
            setFutureState(STATES.INVISIBLE, SLIDE_ANIMATION_DURATION);
        } else if (current_state == STATES.MOVING_UP) {
            current_state = STATES.MOVING_DOWN;
            long currentPos = animator.getCurrentPlayTime();
            moveToolbar(0f, getHeight(), SLIDE_ANIMATION_DURATION - currentPos);
            setFutureState(STATES.INVISIBLE, currentPos);
        }
    }

    /**
     * Any earlier pending change is removed first; after a reversal the old task would otherwise
     * fire mid-slide and set the wrong final state and visibility.
     */
    private void setFutureState(final int future_state, long delay) {
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        mRunnable = new Runnable() {
            @Override
            public void run() {
                current_state = future_state;
                if (future_state == STATES.VISIBLE) {
                    setVisibility(VISIBLE);
                } else if (future_state == STATES.INVISIBLE) {
                    setVisibility(INVISIBLE);
                }
            }
        };
        mHandler.postDelayed(mRunnable, delay);
    }

    /**
     * current_position is a play time in ms into a full-length slide; from and to are translationY
     * values in pixels, and getHeight() moves the toolbar down by its full height.
     */
    private void moveToolbar(float from, float to, long current_position) {
        // The old animator's listeners are dropped and the animator is stopped before a new one is
        // made, so two animators never drive translationY at once.
        if (animator != null) {
            animator.removeAllListeners();
            animator.end();
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, from, to);
        animator.setDuration(SLIDE_ANIMATION_DURATION);
        // Seeking after start lets a reversed slide begin partway through while its duration stays
        // at 300 ms.
        animator.start();
        animator.setCurrentPlayTime(current_position);
    }

    // PUBLIC METHODS
    public void setButtonClickListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public TextView getTitleView() {
        return toolbarTitle;
    }

    public void setTitle(String text) {
        currentTitleText = text;
        toolbarTitle.setText(text);
    }

    public void setButtonResource(int button_id, int resource_id) {
        CustomImageButton button = getButtonForId(button_id);
        if (button != null) {
            button.setResource(resource_id);
        }
    }

    /**
     * Reports the state being moved towards, so a toolbar still sliding up counts as visible and
     * one sliding down does not.
     */
    public boolean isVisible() {
        return current_state == STATES.VISIBLE || current_state == STATES.MOVING_UP;
    }

    public void disableButton(int button_id) {
        CustomImageButton button = getButtonForId(button_id);
        if (button != null) {
            // The disabled flag both dims the icon and stops the click forwarding set up in init.
            button.setIsDisabled(true);
        }
    }

    public void enableButton(int button_id) {
        CustomImageButton button = getButtonForId(button_id);
        if (button != null) {
            button.setIsDisabled(false);
        }
    }

    @SuppressLint("SetTextI18n")
    public void setLoadingStatus(Context context, boolean activityIsLoading) {
        // While loading the title shimmers a loading word; when loading ends it gets back the last
        // title set through setTitle and the normal text colour.
        if (activityIsLoading) {
            toolbarTitle.setText("LOADING...");
            toolbarTitle.setTextColor(context.getResources().getColor(R.color.bottomToolbarLoadingText));
            startTitleShimmer();
        } else {
            stopTitleShimmer();
            toolbarTitle.setText(currentTitleText);
            toolbarTitle.setTextColor(context.getResources().getColor(R.color.bottomToolbarText));
        }
    }

    /**
     * Chains two fades: the end of the dimming fade starts the brightening fade, and the end of
     * that one restarts the dimming fade while continueAnimation holds.
     */
    private void startTitleShimmer() {
        continueAnimation = true;
        final AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.6f);
        animation1.setDuration(SHIMMER_HALF_CYCLE);

        final AlphaAnimation animation2 = new AlphaAnimation(0.6f, 1.0f);
        animation2.setDuration(SHIMMER_HALF_CYCLE);

        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbarTitle.startAnimation(animation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is checked only here, so after stopTitleShimmer the cycle in progress
                // still finishes at full opacity, which can take up to 800 ms.
                if (continueAnimation) {
                    toolbarTitle.startAnimation(animation1);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        toolbarTitle.startAnimation(animation1);
    }

    /**
     * Only clears the flag; the running fade is not cancelled.
     */
    private void stopTitleShimmer() {
        continueAnimation = false;
    }

    public void hideButton(int button_id) {
        CustomImageButton button = getButtonForId(button_id);
        if (button != null) {
            // GONE removes the button from the layout; nothing in this class makes it visible
            // again.
            button.setVisibility(GONE);
        }
    }

    // PRIVATE METHODS
    private CustomImageButton getButtonForId(int button_id) {
        if (button_id == BUTTON_IDS.BUTTON_1) {
            return imageButton1;
        } else if (button_id == BUTTON_IDS.BUTTON_2) {
            return imageButton2;
        } else if (button_id == BUTTON_IDS.BUTTON_3) {
            return imageButton3;
        } else if (button_id == BUTTON_IDS.BUTTON_4) {
            return imageButton4;
        } else {
            return null;
        }
    }
}
