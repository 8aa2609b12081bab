/*
 * Loads the chosen picture downsampled, shows it, and on "use" crops the centred square. The
 * square is saved as the current user's cover, uploaded as "cover" and returned as JPEG bytes. The
 * activity then finishes, including on back.
 */
package com.ralbenor.ixtero.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.service.Uploadpicture;
import com.ralbenor.ixtero.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪朋友圈封面（cutpicture）：取所选图片中间的正方形，存为本人封面并上传，结果带 "bitmap"（JPEG 字节）
 */
public class ClipPictureActivity extends Activity implements View.OnClickListener {

	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cutpicture);
		String path = getIntent().getStringExtra(Constants.PICTURE_PATH);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// 长边缩到 1024 以内（采样率取 2 的幂），结果里的 JPEG 字节才放得进 Intent
		options.inSampleSize = 1;
		// Example: a 3000x2000 image tries 1 (3000), then 2 (1500), then 4 (750 ≤ 1024), so it
		// decodes at 750x500.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		mBitmap = BitmapFactory.decodeFile(path, options);
		((ImageView) findViewById(R.id.src_pic)).setImageBitmap(mBitmap);

		View back = findViewById(R.id.top_head_back_layout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.top_header_title)).setText(R.string.changecover);
		TextView use = (TextView) findViewById(R.id.top_header_text);
		use.setVisibility(View.VISIBLE);
		use.setText(R.string.use);
		use.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// If decoding failed, mBitmap is null and the activity simply finishes with no result.
		if (v.getId() == R.id.top_header_text && mBitmap != null) {
			// Centre crop: for 768x512, side is 512, x offset (768-512)/2 = 128 and y offset 0.
			int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
			Bitmap clip = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2,
					(mBitmap.getHeight() - side) / 2, side, side);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// One JPEG encoding is reused for both the saved file and the result extra.
			clip.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			boolean saved = false;
			try {
				// Creates the cover directory if missing before writing the current user's cover
				// file.
				new File(Constants.headBackground).mkdirs();
				FileOutputStream out = new FileOutputStream(Constants.headpicture(Constants.Name));
				try {
					out.write(bytes.toByteArray());
				} finally {
					out.close();
				}
				saved = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The upload runs whether or not the local save succeeded.
			Uploadpicture upload = new Uploadpicture();
			upload.setBitmap(clip, this, "cover");
			upload.execute(Constants.UPLOADFILEURL(Constants.serverIp));
			// 朋友圈在 onRestart 时据此重读封面（存盘失败时不重读）
			if (saved) {
				Constants.setFacePicture = true;
			}
			Intent data = new Intent();
			data.putExtra("bitmap", bytes.toByteArray());
			setResult(RESULT_OK, data);
		}
		// Reached for both back and use, so the screen always closes after a click.
		finish();
	}
}
