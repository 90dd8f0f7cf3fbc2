// Stand-in for the Netroid HTTP library (com.duowan.mobile.netroid), which no served package provides.
package com.duowan.mobile.netroid.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.Response;

/** Fetches an image through the request queue and shows it in an ImageView. */
public class ImageLoader {

    private final RequestQueue requestQueue;

    public ImageLoader(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public interface ImageListener {
        void onResponse(ImageContainer response, boolean isImmediate);

        void onError(NetroidError error);
    }

    /** Shows the default image until the bitmap arrives, the error image if it fails (0 = none). */
    public static ImageListener getImageListener(final ImageView view, final int defaultImageResId, final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }

            @Override
            public void onError(NetroidError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }
        };
    }

    /**
     * This stub has no image cache and does not merge requests for the same URL. Each call reports
     * an empty container at once and then fetches again. Netroid's loader can answer the first
     * callback straight from its cache.
     */
    public ImageContainer get(String requestUrl, final ImageListener imageListener) {
        final ImageContainer container = new ImageContainer(requestUrl);
        imageListener.onResponse(container, true);
        container.request = new ImageRequest(requestUrl, new Listener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap response) {
                container.bitmap = response;
                imageListener.onResponse(container, false);
            }

            @Override
            public void onError(NetroidError error) {
                imageListener.onError(error);
            }
        });
        requestQueue.add(container.request);
        return container;
    }

    public class ImageContainer {
        private final String requestUrl;
        private Bitmap bitmap;
        private Request<Bitmap> request;

        ImageContainer(String requestUrl) {
            this.requestUrl = requestUrl;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        /** The listener hears nothing more from this load. */
        public void cancelRequest() {
            if (request != null) {
                request.cancel();
            }
        }
    }

    private static class ImageRequest extends Request<Bitmap> {

        ImageRequest(String url, Listener<Bitmap> listener) {
            super(Method.GET, url, listener);
        }

        @Override
        protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
            if (bitmap == null) {
                return Response.error(new NetroidError("not an image"));
            }
            return Response.success(bitmap, response);
        }
    }
}
