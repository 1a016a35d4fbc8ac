/*
 * Callback receiving a clicked image's file together with its bitmap.
 */
package app.meltatix.madras.rederbook.interfaces;

import android.graphics.Bitmap;

import java.io.File;

public interface OnImageClickListener {
    void onClick(File file,Bitmap bitmap);
}
