package com.norredor.mobilehall.app;

import android.app.Application;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norredor.mobilehall.app.recommend.DataCenter;
import com.norredor.mobilehall.app.recommend.trans.VolleyRequestManager;

/**
 * The app: sets up the image loader, the Volley queue, the recommendation data and the push SDK
 * that the screens use.
 */
public class AppApplication extends Application {

    private static AppApplication instance;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        VolleyRequestManager.getInstance().init(this);
        DataCenter.getInstance().init(this);
        PushManager.getInstance().initialize(this);
    }
}
