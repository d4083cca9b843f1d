// Stand-in for ExoPlayer's SimpleExoPlayerView (2.4 API).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A plain FrameLayout that draws no video and no controls, and keeps the player and the settings
 * made on it. Its controller is only a visible flag: touches and keys show it, a touch hides it
 * again (with hide-on-touch), and it hides itself after five seconds; its listener hears each change.
 */
public class SimpleExoPlayerView extends FrameLayout {

    private com.google.android.exoplayer2.SimpleExoPlayer player;
    private PlaybackControlView.VisibilityListener controllerVisibilityListener;
    private boolean useController = true;
    private boolean controllerHideOnTouch = true;
    // 0 fit, 1 fixed width, 2 fixed height, 3 fill
    private int resizeMode;
    private boolean controllerVisible;
    private final Runnable hideController = new Runnable() {
        @Override
        public void run() {
            setControllerVisible(false);
        }
    };

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        controllerVisibilityListener = listener;
    }

    public void setPlayer(com.google.android.exoplayer2.SimpleExoPlayer player) {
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
     * When the controller is in use, its listener hears that it is shown.
     */
    public void showController() {
        if (useController) {
            setControllerVisible(true);
        }
    }

    /**
     * A touch down shows the hidden controller or hides the shown one; the touch is not taken, so
     * the activity still gets the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (useController && player != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (!controllerVisible) {
                showController();
            } else if (controllerHideOnTouch) {
                setControllerVisible(false);
            }
        }
        return false;
    }

    private void setControllerVisible(boolean visible) {
        controllerVisible = visible;
        removeCallbacks(hideController);
        if (visible) {
            postDelayed(hideController, 5000);
        }
        if (controllerVisibilityListener != null) {
            controllerVisibilityListener.onVisibilityChange(visible ? VISIBLE : GONE);
        }
    }

    /**
     * There are no controls to handle media keys.
     */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        return false;
    }
}
