/*
 * Shows a QR code for the app's download link and adds the signed-in user's name as a user query
 * parameter when a token is stored. The image is rendered off the main thread into a new
 * timestamped JPEG under FileUtil.getFileRoot. It is then decoded from that file and set on the
 * ImageView through runOnUiThread; if rendering fails the view is left unchanged.
 */
package com.norredor.mobilehall.app;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.FileUtil;
import com.norredor.mobilehall.util.QRCodeUtil;

import java.io.File;

public class ShareActivity extends BaseActivity {
	String mToken;
	String mAccount;
	private String url;
	private ImageView mQRCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		
		Toolbar tb = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(tb);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		((TextView) findViewById(R.id.tool_bar_title)).setText(R.string.setting_store_share);
		mQRCode = (ImageView) findViewById(R.id.imv_qrcode);
		
		// The token only decides whether someone is signed in; the link carries the user name, not
		// the token.
		mToken = DatabaseManager.getInstance(this).getUserToken();
		if (TextUtils.isEmpty(mToken)) {
			url = "http://app.example/dl/";
		} else {
			mAccount = DatabaseManager.getInstance(this).getUserName();
			url = "http://app.example/dl/?user=" + mAccount;
		}

		// The timestamp gives each visit its own file, so the file read back is the one this
		// thread just wrote.
		final String filePath = FileUtil.getFileRoot(this) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Renders at 800 by 800 pixels with the logo decoded from resources; the file is
				// decoded for display only when this returns true.
				boolean success = QRCodeUtil.createQRImage(url, 800, 800, BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo), filePath);
				if (success)
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						   mQRCode.setImageBitmap(BitmapFactory.decodeFile(filePath));
						}
					});
			}
		}).start();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// The home arrow behaves like back; every other item goes to the superclass.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
}
