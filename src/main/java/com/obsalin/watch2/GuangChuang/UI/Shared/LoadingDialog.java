/*
 * Modal loading indicator that plays a frame animation in an ImageView, with an optional hint
 * line. In onCreate, the caller's frames, or the 24 built-in defaults when none are given, are
 * turned into an OurFrameAnimation. The animation starts when the dialog's window attaches and
 * stops when it detaches, so showing and dismissing the dialog drive it.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared;

import ZallaTix.OurFrameAnimation;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.R;

public class LoadingDialog extends Dialog {

    private ImageView ivLoading;
    private TextView tvLoadingHint;
    private OurFrameAnimation frameAnimation;

    /**
     * Fallback sequence used whenever the supplied frame array is null or empty.
     */
    private int[] defaultFrames = new int[]{
            R.drawable.loading_0001,
            R.drawable.loading_0002,
            R.drawable.loading_0003,
            R.drawable.loading_0004,
            R.drawable.loading_0005,
            R.drawable.loading_0006,
            R.drawable.loading_0007,
            R.drawable.loading_0008,
            R.drawable.loading_0009,
            R.drawable.loading_0010,
            R.drawable.loading_0011,
            R.drawable.loading_0012,
            R.drawable.loading_0013,
            R.drawable.loading_0014,
            R.drawable.loading_0015,
            R.drawable.loading_0016,
            R.drawable.loading_0017,
            R.drawable.loading_0018,
            R.drawable.loading_0019,
            R.drawable.loading_0020,
            R.drawable.loading_0021,
            R.drawable.loading_0022,
            R.drawable.loading_0023,
            R.drawable.loading_0024
    };

    private String loadingHint;
    private int[] loadingFrames;

    public LoadingDialog(Activity context, int[] loadingFrames, String loadingHint) {
        super(context, R.style.custom_dialog_loading);
        this.loadingFrames = loadingFrames;
        this.loadingHint = loadingHint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_loading_dialog);

        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        tvLoadingHint = (TextView) findViewById(R.id.tv_loading_hint);

        setImage(loadingFrames);
        setLoadingHint(loadingHint);
    }

    /**
     * Any existing animation is stopped and dropped before a new one is built, so a repeat call
     * swaps frames without leaving the old one running. The new animation is not started here, and
     * it needs ivLoading, which onCreate assigns.
     */
    public LoadingDialog setImage(int[] loadingFrames) {
        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
        }

        if (loadingFrames == null || loadingFrames.length == 0) {
            frameAnimation = new OurFrameAnimation(ivLoading, defaultFrames, 100, null);
            return this;
        } else {
            frameAnimation = new OurFrameAnimation(ivLoading, loadingFrames, 100, null);
            return this;
        }
    }

    /**
     * A null hint keeps the previous text. Non-null text is both stored and displayed, which
     * relies on tvLoadingHint having been found in onCreate.
     */
    public LoadingDialog setLoadingHint(String content) {
        if (content != null) {
            loadingHint = content;
            tvLoadingHint.setText(content);
        }
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the animation if none exists, so start is always called on an object.
        if (frameAnimation == null) {
            setImage(loadingFrames);
        }
        frameAnimation.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detachment rebuilds a missing animation too, so stop is never called on null.
        if (frameAnimation == null) {
            setImage(loadingFrames);
        }
        frameAnimation.stop();
    }
}
