/*
 * Builds one intent that launches CropImageActivity. The constructor sets the source as the
 * intent's data, output and setCropType add extras, and start sends the intent from a fragment
 * with REQUEST_CROP. pickImage is separate: it opens any image picker with REQUEST_PICK, or shows
 * a toast when no picker exists. getOutput reads back the Uri that CropImageActivity returns.
 */
package com.miritix.k12.utils.imgCut;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.miritix.k12.R;

/**
 * 选图与裁剪：pickImage 打开相册（结果请求码 REQUEST_PICK），start 打开 CropImageActivity
 * 把 source 裁剪后写到 output（请求码 REQUEST_CROP，出错时结果码 RESULT_ERROR）。
 */
public class Crop {

    public static final int REQUEST_CROP = 6709;
    public static final int REQUEST_PICK = 9162;
    public static final int RESULT_ERROR = 404;
    /** true：自由比例；false：正方形 */
    static final String EXTRA_CROP_TYPE = "crop_type";

    /**
     * The chained calls all fill this one intent, and start sends whatever extras were set before
     * it.
     */
    private final Intent mIntent = new Intent();

    public Crop(Uri source) {
        mIntent.setData(source);
    }

    public Crop output(Uri output) {
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    /** @param free false 时裁成正方形 */
    public Crop setCropType(boolean free) {
        // CropImageActivity reads this extra with a default of true and negates it, so if it is
        // never set the crop is free in ratio.
        mIntent.putExtra(EXTRA_CROP_TYPE, free);
        return this;
    }

    public void start(Fragment fragment) {
        // The class is set from the fragment's activity here, so the fragment must be attached
        // when start is called.
        mIntent.setClass(fragment.getActivity(), CropImageActivity.class);
        fragment.startActivityForResult(mIntent, REQUEST_CROP);
    }

    public static void pickImage(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            fragment.startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(), R.string.crop_pick_error, Toast.LENGTH_SHORT).show();
        }
    }

    public static Uri getOutput(Intent result) {
        // Reads the output Uri that CropImageActivity puts into its RESULT_OK intent.
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
