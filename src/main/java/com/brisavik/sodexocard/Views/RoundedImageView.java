/*
 * A frame that holds one center-cropped image filling it, with the whole frame clipped to rounded
 * corners through a view outline. Callers set the picture on getImage().
 */
package com.brisavik.sodexocard.Views;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An ImageView inside a frame that clips it to rounded corners; the image is loaded into getImage().
 */
public class RoundedImageView extends FrameLayout {

    /**
     * The corner radius in dp, turned into pixels once in the constructor.
     */
    private static final int RADIUS_DP = 8;

    private ImageView image;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // MATCH_PARENT makes the image cover the whole frame, so the frame's clipping also rounds
        // the image.
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // For example, 8 dp at density 3.0 is a 24 px radius.
        final float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is taken from the view's current size each time it is asked for, so
                // it follows layout changes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping, the outline would only shape shadows and the corners would stay
        // square.
        setClipToOutline(true);
    }

    public ImageView getImage() {
        return image;
    }
}
