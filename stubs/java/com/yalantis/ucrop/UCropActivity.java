// Stand-in for uCrop's UCropActivity, which is not served here. Instead of the interactive crop
// screen it cuts the largest centred part of the source image with the requested aspect ratio,
// writes it as JPEG at the requested quality to the output Uri, and returns RESULT_OK with that Uri
// (RESULT_ERROR when the image cannot be read or written).
package com.yalantis.ucrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bundle options = intent.getBundleExtra(UCrop.EXTRA_OPTIONS);
        if (options == null) options = new Bundle();
        String title = options.getString(UCrop.Options.EXTRA_UCROP_TITLE_TEXT_TOOLBAR);
        if (title != null) setTitle(title);
        try {
            Bitmap source;
            // The whole source is read before the output is opened, since both may be one file.
            try (InputStream in = getContentResolver().openInputStream(input)) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) throw new IOException("Cannot decode " + input);
            float ratioX = options.getFloat(UCrop.Options.EXTRA_ASPECT_RATIO_X, 0f);
            float ratioY = options.getFloat(UCrop.Options.EXTRA_ASPECT_RATIO_Y, 0f);
            int w = source.getWidth(), h = source.getHeight();
            if (ratioX > 0 && ratioY > 0) {
                if (w * ratioY > h * ratioX) w = Math.round(h * ratioX / ratioY);
                else h = Math.round(w * ratioY / ratioX);
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, options.getInt(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90), out);
            }
            // Only the output Uri is returned here; uCrop's own activity also returns the crop's
            // aspect ratio, size and offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException | RuntimeException e) {
            Log.e("UCropActivity", "crop failed", e);
            // No error extra goes with this result; uCrop's own activity attaches the Throwable to
            // the intent.
            setResult(UCrop.RESULT_ERROR);
        }
        finish();
    }
}
