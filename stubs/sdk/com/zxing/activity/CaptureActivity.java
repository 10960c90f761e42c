// Stand-in for the code scanner activity (a port of the zxing Android demo): there is no camera, so it
// decodes, with zxing core, the image whose file path its Intent gives as extra PATH, and returns the
// text as extra "result" with RESULT_OK; with no image or no code in it, it returns RESULT_CANCELED.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {
	public static final String PATH = "path";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra(PATH);
		Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
		if (image != null) {
			int w = image.getWidth(), h = image.getHeight();
			int[] pixels = new int[w * h];
			image.getPixels(pixels, 0, w, 0, 0, w, h);
			try {
				String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(w, h, pixels)))).getText();
				setResult(RESULT_OK, new Intent().putExtra("result", text));
			} catch (NotFoundException e) {
				setResult(RESULT_CANCELED);
			}
		}
		finish();
	}
}
