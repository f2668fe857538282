/*
 * Lists three languages with their icons and, on a tap, calls switchLanguage with the matching
 * code and then starts MainActivity. The row order built in initView fixes which list position
 * maps to which code in the click handler, so the two must change together.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norredor.mobilehall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeAppLanguageActivity extends BaseActivity {

    private ListView mListView;
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_app_language);
        initView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTextView = findViewById(R.id.tool_bar_title);
        mTextView.setText(getResources().getString(R.string.setting_change_app_language));
        mListView = findViewById(R.id.listview);
        // Each row map uses the keys "nametext" and "iconid", which SimpleAdapter binds to tv_text
        // and imv_picture; the order rows are added sets their list positions.
        List<Map<String,Object>> language = new ArrayList<>();
        Map<String,Object> map1 = new HashMap<>();
        map1.put("nametext","English");
        map1.put("iconid",R.mipmap.icon_english);
        Map<String,Object> map2 = new HashMap<>();
        map2.put("nametext","中文");
        map2.put("iconid",R.mipmap.icon_chinese);
        Map<String,Object> map3 = new HashMap<>();
        map3.put("nametext","ខ្មែរ");
        map3.put("iconid",R.mipmap.icon_cambodian);
        language.add(map1);
        language.add(map2);
        language.add(map3);
        mListView.setAdapter(new SimpleAdapter(this,
                language,
                R.layout.item_change_app_language,
                new String[]{"nametext", "iconid"},
                new int[]{R.id.tv_text, R.id.imv_picture}));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map 0 to "en", 1 to "zh" and 2 to "km"; any other position makes no
                // switchLanguage call but still starts MainActivity.
                switch(position){
                    case 0:
                        switchLanguage("en");
                        break;
                    case 1:
                        switchLanguage("zh");
                        break;
                    case 2:
                        switchLanguage("km");
                        break;
                }
                Intent mainIntent = new Intent(ChangeAppLanguageActivity.this,MainActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the
                // activities above it, this one included, are closed and it receives the intent.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            }
        });
    }
}
