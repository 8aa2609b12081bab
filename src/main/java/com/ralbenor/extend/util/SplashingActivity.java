/*
 * Shows a full-screen, title-less splash layout, then opens the home activity after one second and
 * closes itself a second later.
 */
package com.ralbenor.extend.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.IxteRoHomeActivity;

public class SplashingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);  //全屏模式
		// requestWindowFeature has to come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);    //去掉标题栏
		setContentView(R.layout.spalshacitvity);
		// The delays run on a separate thread so the main thread stays free to draw the splash. An
		// interrupt during either sleep skips every remaining step, including the launch if it
		// hits the first sleep.
		Thread Spalsh = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					startActivity(new Intent(SplashingActivity.this, IxteRoHomeActivity.class));
					Thread.sleep(1000);
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		Spalsh.start();
	}
}
