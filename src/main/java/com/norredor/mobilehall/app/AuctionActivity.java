package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.h5module.H5ContainerActivity;

public class AuctionActivity extends BaseActivity implements View.OnClickListener {

    private Button toh5_worker_line;
    private Button toh5_remote_hospital;
    private Button toh5_lottery;
    private Button toh5_video;
    private Button toh5_music;
    private Button toh5_challenge;
    private Button toh5_test_sync;
    private Button video_test;
    private Button video_live;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction);
        initView();
    }

    private void initView() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuctionActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });
        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        txtTetle.setText(getResources().getString(R.string.auctionsquare));

        toh5_worker_line = (Button) findViewById(R.id.toh5_worker_line);
        toh5_remote_hospital = (Button) findViewById(R.id.toh5_remote_hospital);
        toh5_lottery = (Button) findViewById(R.id.toh5_lottery);
        toh5_video = (Button) findViewById(R.id.toh5_video);
        toh5_music = (Button) findViewById(R.id.toh5_music);
        toh5_challenge = (Button) findViewById(R.id.toh5_challenge);
        toh5_test_sync = (Button) findViewById(R.id.toh5_test_sync);
        video_test = (Button) findViewById(R.id.video_fullscreen);
        video_live = (Button) findViewById(R.id.video_live);

        toh5_worker_line.setOnClickListener(this);
        toh5_remote_hospital.setOnClickListener(this);
        toh5_lottery.setOnClickListener(this);
        toh5_video.setOnClickListener(this);
        toh5_music.setOnClickListener(this);
        toh5_challenge.setOnClickListener(this);
        toh5_test_sync.setOnClickListener(this);
        video_test.setOnClickListener(this);
        video_live.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, H5ContainerActivity.class);
        switch (v.getId()) {
            case R.id.toh5_worker_line:
                intent.putExtra("module", "WorkerLine");
                break;
            case R.id.toh5_remote_hospital:
                intent.putExtra("module", "RemoteMedical");
                break;
            case R.id.toh5_lottery:
                intent.putExtra("module", "NorredorLottery");
                break;
            case R.id.toh5_video:
                intent.putExtra("module", "NorredorVideo");
                break;
            case R.id.toh5_music:
                intent.putExtra("module", "NorredorMusic");
                break;
            case R.id.toh5_challenge:
                intent.putExtra("module", "LimitSolitueChallenge");
                break;
            case R.id.toh5_test_sync:
                String test = "http://192.168.1.106:8299/test.html";
                intent.putExtra("url", test);
                intent.putExtra("h5_bar_title", "JS同步代码测试");
                break;
        }
        startActivity(intent);
    }
}
