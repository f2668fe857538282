package com.norredor.mobilehall.app.h5module;

import android.content.Intent;
import android.os.Bundle;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.AppConstant;
import com.norredor.mobilehall.app.ProgressWebViewActivity;

/**
 * The page of an H5 module (extra "module": WorkerLine, RemoteMedical, NorredorLottery,
 * NorredorVideo, NorredorMusic or LimitSolitueChallenge), or any page (extras "url" and
 * "h5_bar_title"), shown as ProgressWebViewActivity shows a page with its title.
 */
public class H5ContainerActivity extends ProgressWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String module = intent.getStringExtra("module");
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("h5_bar_title");
        if ("WorkerLine".equals(module)) {
            url = H5URLManager.getWorkerLineURL(this);
            title = getString(R.string.h5_worker_line);
        } else if ("RemoteMedical".equals(module)) {
            url = H5URLManager.getRemoteHospitalUrl(this);
            title = getString(R.string.h5_remote_medical);
        } else if ("NorredorLottery".equals(module)) {
            url = H5URLManager.getLotteryUrl(this);
            title = getString(R.string.h5_lottery);
        } else if ("NorredorVideo".equals(module)) {
            url = H5URLManager.getVideoURL(this);
            title = getString(R.string.h5_video);
        } else if ("NorredorMusic".equals(module)) {
            url = H5URLManager.getMusicUrl(this);
            title = getString(R.string.h5_music);
        } else if ("LimitSolitueChallenge".equals(module)) {
            url = H5URLManager.getChallengeUrl(this);
            title = getString(R.string.challenge_text);
        }
        intent.putExtra("webview_type", AppConstant.WEBTYPE.APP_MESSAGE.toString());
        intent.putExtra("netUrl", url);
        intent.putExtra("title", title);
        super.onCreate(savedInstanceState);
    }
}
