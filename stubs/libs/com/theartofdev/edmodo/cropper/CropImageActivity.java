/*
 * Part of the Android-Image-Cropper stand-in (see CropImage): picks an image, crops it around its
 * centre to the requested aspect ratio, writes it as a JPEG to the cache and answers with its Uri,
 * or with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE when the picked image cannot be read.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                Uri cropped = crop(data.getData());
                setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, cropped));
            } catch (Exception e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            }
        }
        finish();
    }

    private Uri crop(Uri source) throws Exception {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image: " + source);
        }
        int aspectX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
        int aspectY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
        int width = bitmap.getWidth();
        int height = width * aspectY / aspectX;
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = height * aspectX / aspectY;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
