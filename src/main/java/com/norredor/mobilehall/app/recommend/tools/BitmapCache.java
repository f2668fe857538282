package com.norredor.mobilehall.app.recommend.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The image cache of Volley's ImageLoader: images stay in memory (an eighth of the heap) and in a
 * folder of the app's cache, so they are loaded again without the network.
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> mMemory;
    private File mDiskDir;

    public BitmapCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemory = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void initDiskCache(Context context) {
        mDiskDir = new File(context.getCacheDir(), "images");
        mDiskDir.mkdirs();
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = mMemory.get(url);
        if (bitmap == null && mDiskDir != null) {
            File file = file(url);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    mMemory.put(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mMemory.put(url, bitmap);
        if (mDiskDir != null) {
            try (FileOutputStream out = new FileOutputStream(file(url))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private File file(String url) {
        return new File(mDiskDir, Integer.toHexString(url.hashCode()));
    }
}
