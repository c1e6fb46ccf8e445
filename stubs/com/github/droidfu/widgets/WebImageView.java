/*
 * Stand-in for droid-fu's WebImageView (not served): an ImageView that loads the image at its URL
 * off the UI thread.
 */
package com.github.droidfu.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Unlike droid-fu's WebImageView, which is a ViewSwitcher that shows a progress spinner and loads
 * through a cached ImageLoader, this stub is a plain ImageView that fetches each image anew.
 */
public class WebImageView extends ImageView {
    private String mImageUrl;

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void reset() {
        mImageUrl = null;
        setImageDrawable(null);
    }

    public void loadImage() {
        final String imageUrl = mImageUrl;
        if (imageUrl == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    InputStream is = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap loaded = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A row recycled for another URL meanwhile keeps its new image.
                        if (loaded != null && imageUrl.equals(mImageUrl)) {
                            setImageBitmap(loaded);
                        }
                    }
                });
            }
        }).start();
    }
}
