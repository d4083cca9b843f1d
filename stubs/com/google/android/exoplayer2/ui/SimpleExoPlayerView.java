// Stand-in for ExoPlayer's SimpleExoPlayerView (2.4 API).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * A plain FrameLayout that draws no video and no controls, and keeps the player and the settings
 * made on it.
 */
public class SimpleExoPlayerView extends FrameLayout {

    private com.google.android.exoplayer2.t player;
    private a.c controllerVisibilityListener;
    private boolean useController = true;
    private boolean controllerHideOnTouch = true;
    // 0 fit, 1 fixed width, 2 fixed height, 3 fill
    private int resizeMode;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setControllerVisibilityListener(a.c listener) {
        controllerVisibilityListener = listener;
    }

    public void setPlayer(com.google.android.exoplayer2.t player) {
        this.player = player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        this.controllerHideOnTouch = controllerHideOnTouch;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    /**
     * showController: when the controller is in use, its listener hears that it is shown.
     */
    public void a() {
        if (useController && controllerVisibilityListener != null) {
            controllerVisibilityListener.b_(VISIBLE);
        }
    }

    /**
     * dispatchMediaKeyEvent: there are no controls to handle media keys.
     */
    public boolean a(KeyEvent event) {
        return false;
    }
}
