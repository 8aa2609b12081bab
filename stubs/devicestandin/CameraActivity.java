package devicestandin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device camera (there is no camera on this host): answers
 * MediaStore.ACTION_IMAGE_CAPTURE with a plain one-colour picture. With EXTRA_OUTPUT (a file Uri) the
 * picture is written there as JPEG; without it the small bitmap comes back in the "data" extra.
 */
public class CameraActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(70, 130, 180));
		Uri output = (Uri) getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent result = new Intent();
		if (output != null) {
			try {
				FileOutputStream out = new FileOutputStream(output.getPath());
				picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		} else {
			result.putExtra("data", picture);
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
