/*
 * Shows a static foreign-currency purchase page: a titled toolbar whose back arrow closes the
 * screen, the stored user name in both the account and user fields, and an introduction with a
 * bold black heading over a deep grey body. onCreate runs the view lookup, the listener setup and
 * the text setup in that order, because the later steps use the views found first.
 */
package com.norredor.mobilehall.app;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.norredor.mobilehall.R;

public class BuyForeignCurrencyActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolBar;
    private TextView mTitle;
    private TextView mAccount;
    private TextView mUser;
    private TextView mIntroduce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_foreign_currency);
        findViewById();
        setListener();
        init();
    }

    /**
     * This no-argument method overloads Activity.findViewById(int) rather than overriding it, so
     * each call inside that passes an id goes to the platform lookup.
     */
    private void findViewById(){
        mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        mTitle = (TextView) findViewById(R.id.tool_bar_title);
        mAccount = (TextView) findViewById(R.id.buy_foreign_currency_account);
        mUser = (TextView) findViewById(R.id.buy_foreign_currency_user);
        mIntroduce = (TextView) findViewById(R.id.buy_currency_introduce);
        setSupportActionBar(mToolBar);
    }

    private void setListener(){
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init(){
        mTitle.setText(getResources().getString(R.string.foreign_currency_buy));
        mAccount.setText(DatabaseManager.getInstance(this).getUserName());
        // Both views are set from getUserName, so they show the same text.
        mUser.setText(DatabaseManager.getInstance(this).getUserName());
        initIntroduce();
    }

    /**
     * 设置说明字样
     */
    private void initIntroduce() {
        String tips = getResources().getString(
                R.string.haibi_account_buy_haibi_introduce_title);
        String content = getResources().getString(R.string.haibi_account_buy_haibi_introduce_content);
        String display = tips + content;
        // Span ranges index into the joined string, e.g. a 5-character heading and a 40-character
        // body give bold and black on [0,5) and grey on [5,45); SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text later inserted at either edge out of a span.
        SpannableStringBuilder builder = new SpannableStringBuilder(display);

        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        builder.setSpan(bold, 0, tips.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
        builder.setSpan(blackSpan, 0, tips.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Despite the variable name, this span uses the deep_gray colour resource.
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources()
                .getColor(R.color.deep_gray));
        builder.setSpan(blueSpan, tips.length(), display.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mIntroduce.setText(builder);
    }

    @Override
    public void onClick(View v) {

    }
}
