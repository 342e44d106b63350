/* Stand-in for Glide (served only as an Android archive): draws an image from file:///android_asset/ into a view. */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class Glide {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Context context;
    private String path;

    private Glide(Context context) {
        this.context = context;
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    public Glide load(String url) {
        path = url.startsWith(ASSET_PREFIX) ? url.substring(ASSET_PREFIX.length()) : url;
        return this;
    }

    public void into(ImageView view) {
        // Reads only from the app's assets, synchronously on the calling thread; Glide loads
        // asynchronously from many sources.
        try (InputStream in = context.getAssets().open(path)) {
            view.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
