package com.norredor.mobilehall.app.h5module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnotro.common.net.HttpClient;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.BaseActivity;
import com.norredor.mobilehall.app.h5module.game.H5Game;
import com.norredor.mobilehall.app.h5module.js.JsInterface;

/**
 * Plays an H5 game in a WebView. The page calls window.android.jsMethod("true") when the game
 * closes, and JsInterface then ends the process, which is why this screen runs in a process of
 * its own.
 */
public class Game21PointActivity extends BaseActivity {

    private static final String EXTRA_GAME = "game";

    public static void start(H5Game game, Context context) {
        Intent intent = new Intent(context, Game21PointActivity.class);
        intent.putExtra(EXTRA_GAME, game);
        context.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        H5Game game = (H5Game) getIntent().getSerializableExtra(EXTRA_GAME);
        initCommonTitle(game.getGameName());
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JsInterface(this), "android");
        webView.loadUrl(HttpClient.serverUrl(H5URLManager.getGameUrl(this, game.getGameUrl())));
    }
}
