/*
 * A tappable icon that inflates an ImageView into itself and passes taps to one listener. Setting
 * it disabled dims the icon to 20% opacity and drops taps until it is enabled again.
 */
package com.fenvitro.hackernews.customViews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fenvitro.hackernews.R;

public class CustomImageButton extends ConstraintLayout {
    private ImageView imageButton;
    private int resource_id;

    public interface CustomImageButtonClickListener {
        void clicked();
    }

    /**
     * Public, so it can also be set directly instead of through setClickListener.
     */
    public CustomImageButtonClickListener listener = null;
    private boolean isDisabled = false;

    // CONSTRUCTORS
    public CustomImageButton(Context context) {
        super(context);
        init();
    }

    public CustomImageButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CustomImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.cv_toolbar_image_button, this);
        imageButton = findViewById(R.id.image_view_toolbar_image_button);
        // The listener is set on the whole layout, not on the ImageView, so a tap anywhere in the
        // button counts; taps while disabled, or with no listener set, do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isDisabled) {
                    if (listener != null) {
                        listener.clicked();
                    }
                }
            }
        });
    }

    // PUBLIC METHODS
    public void setResource(int id) {
        imageButton.setImageDrawable(getResources().getDrawable(id));
    }

    public void setClickListener(
            CustomImageButton.CustomImageButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Disabled shows alpha 0.2 and enabled shows full alpha; the click handler reads the flag on
     * every tap.
     */
    public void setIsDisabled(boolean value) {
        isDisabled = value;
        if (isDisabled) {
            imageButton.setAlpha(0.2f);
        } else {
            imageButton.setAlpha(1f);
        }
    }

    public boolean isDisabled() {
        return  isDisabled;
    }
}
