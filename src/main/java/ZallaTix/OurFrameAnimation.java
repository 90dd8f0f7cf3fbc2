/*
 * Plays a sequence of drawable resources in an ImageView through a Runnable that reposts itself on
 * a Handler. Each tick advances a frame index and schedules the next tick after that frame's
 * duration. The view is held through a SoftReference, and the loop ends, notifying the listener,
 * once the run flag is cleared or the view is gone. On Honeycomb and later, frames are decoded
 * into one reusable mutable bitmap sized from the first frame, with a fallback to plain resource
 * loading once a decode fails.
 */
package ZallaTix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class OurFrameAnimation {

    private SoftReference<ImageView> softReferenceImageView;
    private int[] frames;
    private int[] durations;

    /**
     * Created in the constructor, so ticks run on the looper of the thread that built the object.
     */
    private Handler handler;

    /**
     * Starts at -1 so the first tick advances to frame 0.
     */
    private int index;
    /**
     * shouldRun is the state requested through start, stop and restart; isRunning is what the loop
     * last did and is set only inside the tick.
     */
    private boolean shouldRun;
    private boolean isRunning;
    private OnAnimationStoppedListener onAnimationStoppedListener;

    /**
     * Reusable decode target, dropped for good after the first failed decode.
     */
    private Bitmap bitmap = null;
    private BitmapFactory.Options bitmapOptions;

    /**
     * Every frame gets the same duration in milliseconds; frames must be non-empty, and the view's
     * drawable after showing frame 0 must be a BitmapDrawable, since its size and config are read.
     */
    public OurFrameAnimation(ImageView imageView, int[] frames, int duration, OnAnimationStoppedListener listener) {
        softReferenceImageView = new SoftReference<ImageView>(imageView);
        this.frames = frames;
        durations = new int[frames.length];
        for (int i = 0; i < durations.length; i++) {
            durations[i] = duration;
        }
        this.onAnimationStoppedListener = listener;

        handler = new Handler();
        index = -1;
        shouldRun = false;
        isRunning = false;

        imageView.setImageResource(this.frames[0]);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            Bitmap.Config config = bmp.getConfig();

            bitmap = Bitmap.createBitmap(width, height, config);
            bitmapOptions = new BitmapFactory.Options();
            // With inBitmap and inMutable, BitmapFactory decodes each frame into this bitmap's
            // memory, so frames are expected to match the first frame's size.
            bitmapOptions.inBitmap = bitmap;
            bitmapOptions.inMutable = true;
            bitmapOptions.inSampleSize = 1;
        }
    }

    /**
     * durations[i] is how long frame i stays up, so the array needs at least as many entries as
     * frames.
     */
    public OurFrameAnimation(ImageView imageView, int[] frames, int[] durations, OnAnimationStoppedListener listener) {
        softReferenceImageView = new SoftReference<ImageView>(imageView);
        this.frames = frames;
        this.durations = durations;
        onAnimationStoppedListener = listener;

        handler = new Handler();
        index = -1;
        shouldRun = false;
        isRunning = false;

        imageView.setImageResource(this.frames[0]);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            Bitmap.Config config = bmp.getConfig();

            bitmap = Bitmap.createBitmap(width, height, config);
            bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inBitmap = bitmap;
            bitmapOptions.inMutable = true;
            bitmapOptions.inSampleSize = 1;
        }
    }

    public synchronized void start() {
        // Acts only when not already asked to run; pending callbacks are cleared before posting,
        // so only one loop is scheduled.
        if (!shouldRun) {
            shouldRun = true;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = softReferenceImageView.get();
                    // A stop is noticed only at the next tick, so the listener fires up to one
                    // frame duration after stop.
                    if (!shouldRun || imageView == null) {
                        isRunning = false;
                        if (onAnimationStoppedListener != null) {
                            onAnimationStoppedListener.onAnimationStop();
                        }
                    } else {
                        isRunning = true;
                        index++;
                        // Wraps around: with three frames the index runs 0, 1, 2, 0, and so on.
                        if (index >= frames.length) {
                            index = 0;
                        }
                        // The next tick is posted before decoding, so a slow or failed decode does
                        // not break the schedule.
                        handler.postDelayed(this, durations[index]);
                        // A hidden view keeps ticking but skips the decode.
                        if (imageView.isShown()) {
                            int imageRes = frames[index];
                            if (bitmap != null) {
                                // This local shadows the field, which is reached as
                                // OurFrameAnimation.this.bitmap.
                                Bitmap bitmap = null;
                                try {
                                    bitmap = BitmapFactory.decodeResource(imageView.getResources(), imageRes, bitmapOptions);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (bitmap != null) {
                                    imageView.setImageBitmap(bitmap);
                                } else {
                                    // After a failed decode the frame is loaded normally and the
                                    // shared bitmap is recycled and dropped, so every later frame
                                    // takes the plain setImageResource path.
                                    imageView.setImageResource(imageRes);
                                    OurFrameAnimation.this.bitmap.recycle();
                                    OurFrameAnimation.this.bitmap = null;
                                }
                            } else {
                                imageView.setImageResource(imageRes);
                            }
                        }
                    }
                }
            };

            handler.removeCallbacksAndMessages(null);
            handler.post(runnable);
        }
    }

    public synchronized void stop() {
        shouldRun = false;
    }

    public synchronized void restart() {
        // The next tick shows frame 0; if the loop is alive, setting shouldRun keeps it going,
        // even after a stop whose tick has not yet come, and otherwise a new loop starts.
        index = -1;
        if (!isRunning) {
            start();
        } else {
            shouldRun = true;
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    public interface OnAnimationStoppedListener {
        void onAnimationStop();
    }
}
