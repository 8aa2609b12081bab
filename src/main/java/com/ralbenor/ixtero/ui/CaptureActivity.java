/*
 * Polls the camera for a QR code by posting itself a restart_preview message, decoding one frame
 * per message. Polling starts in onResume and stops in onPause. A decoded web link opens the
 * in-app browser, and other text is returned to the caller as "username".
 */
package com.ralbenor.ixtero.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.camera.ScanCamera;

/**
 * 扫一扫：从相机预览中解出二维码。网址交给内置浏览器，其它内容作为帐号（username）返回给调用的界面。
 */
public class CaptureActivity extends Activity
{
	/** 两次取帧的间隔 */
	private static final long FRAME_DELAY = 300;

	/**
	 * Each restart_preview message decodes one frame. A null result re-posts the message 300 ms
	 * later, so scanning continues until a code is found or the activity pauses.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == R.id.restart_preview) {
				String text = ScanCamera.decodeFrame();
				if (text == null) {
					sendEmptyMessageDelayed(R.id.restart_preview, FRAME_DELAY);
				} else {
					handleDecode(text);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		View header = findViewById(R.id.capture_top);
		((TextView) header.findViewById(R.id.top_header_title)).setText(R.string.qrcode);
		View back = header.findViewById(R.id.top_head_back_layout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Starts the decode loop each time the screen becomes visible.
		handler.sendEmptyMessage(R.id.restart_preview);
	}

	@Override
	protected void onPause()
	{
		// Drops the pending frame request so decoding stops while paused; onResume restarts it.
		handler.removeMessages(R.id.restart_preview);
		super.onPause();
	}

	private void handleDecode(String text)
	{
		if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent intent = new Intent(this, InternetActivity.class);
			intent.putExtra("URL", text);
			startActivity(intent);
		} else {
			// Only this branch sets RESULT_OK. After opening a link the caller receives the
			// default RESULT_CANCELED.
			Intent result = new Intent();
			result.putExtra("username", text);
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
