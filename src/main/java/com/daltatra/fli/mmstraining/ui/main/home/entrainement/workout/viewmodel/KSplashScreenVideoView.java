/*
 * Sizes a video view from the physical screen instead of the constraints its parent passes in. The
 * measured height is the display's full real height, and the width is derived from that height.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.VideoView;

public class KSplashScreenVideoView extends VideoView {

    public KSplashScreenVideoView(Context context) {
        super(context);
    }

    public KSplashScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KSplashScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        DisplayMetrics metrics = new DisplayMetrics();

        // getContext() must be an Activity here, or this cast throws ClassCastException.
        Activity act = (Activity) getContext();
        Display display = act.getWindowManager().getDefaultDisplay();
        display.getRealMetrics(metrics);

        // Fill the full screen height with a 9:16 portrait frame
        int h = metrics.heightPixels;
        // For example, a 1920-pixel-high screen gives 1920*9/16 = 1080 pixels of width; the
        // integer division drops any remainder.
        setMeasuredDimension(h*9/16, h);

    }
}
