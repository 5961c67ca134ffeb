/*
 * Shows the image from the intent's data in a CropImageView, and on "done" writes the framed part
 * as JPEG to the EXTRA_OUTPUT Uri. onCreate decodes the image downsampled and derives square mode
 * from the crop-type extra. Any failure during setup ends the screen with Crop.RESULT_ERROR.
 * onClick sets the result for done, cancel or a write error, and finishes in every case.
 */
package com.miritix.k12.utils.imgCut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.miritix.k12.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪界面（由 Crop.start 打开）：显示 intent 的 data 图片，“完成”把框内部分写到
 * EXTRA_OUTPUT 并返回 RESULT_OK；读写失败返回 Crop.RESULT_ERROR。
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    /** 解码的最大边长，防止大图占满内存 */
    private static final int MAX_SIDE = 1024;
    private CropImageView mCropView;
    private Uri mOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, so it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        mCropView = (CropImageView) findViewById(R.id.crop_image_view);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        findViewById(R.id.crop_done).setOnClickListener(this);
        // The target is read here so onClick can write to it later.
        mOutput = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Bitmap bitmap = decode(getIntent().getData());
            if (bitmap == null) {
                // decodeStream returns null for data it cannot decode. Throwing here sends that
                // case to the same error result as a read failure.
                throw new IOException("not an image");
            }
            // A missing extra defaults to true (free ratio), which negated means not square.
            mCropView.setImage(bitmap, !getIntent().getBooleanExtra(Crop.EXTRA_CROP_TYPE, true));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(Crop.RESULT_ERROR);
            finish();
        }
    }

    /**
     * Decodes in two passes. The first reads only the bounds, and the second decodes pixels with a
     * power-of-two sample size so the larger side ends up at most MAX_SIDE.
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inSampleSize = 1;
        // Example: a 4000x3000 image gives 4000 and then 2000, both above 1024, so the sample size
        // doubles twice to 4. At 4, 4000/4 = 1000 stops the loop, and the image decodes at about
        // 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        // The bounds pass used up its stream, so a new one is opened next for the pixel pass.
        options.inJustDecodeBounds = false;
        in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_done) {
            try {
                OutputStream out = getContentResolver().openOutputStream(mOutput);
                try {
                    // Always writes JPEG at quality 90, whatever the output Uri's name suggests.
                    mCropView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                // The output Uri is put back into the result so that Crop.getOutput can read it.
                setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, mOutput));
            } catch (Exception e) {
                e.printStackTrace();
                setResult(Crop.RESULT_ERROR);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        // Runs after done, cancel and a failed write alike.
        finish();
    }
}
