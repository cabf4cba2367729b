/*
 * Captures a View by drawing it onto a new bitmap of the view's current size, then writes it as a
 * PNG named with the current time. From Android 10 on, it inserts a MediaStore entry under
 * Pictures and writes through the content resolver. On earlier versions it writes a file to the
 * public Pictures directory and asks the media scanner to index it.
 */
package com.melvenor.game.sdk.util;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.melvenor.game.sdk.GameSdkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 把一个 View（如一键注册后的账号信息页）截成 PNG 存进相册的 Pictures 目录。
 */
public class SaveViewPhoto {

    private Activity mActivity;

    public SaveViewPhoto(Activity activity) {
        mActivity = activity;
    }

    /** 可在任意线程调用：截图和保存都放到 UI 线程做，失败只记日志 */
    public void SaveBitmapFromView(final View view) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The view must already be laid out: a width or height of 0 makes createBitmap
                    // throw, and the catch below only logs it.
                    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                    // The millisecond timestamp in the name keeps saves made at different moments
                    // from sharing a file name.
                    saveBitmap(bitmap, "melvenor_" + System.currentTimeMillis() + ".png");
                } catch (Exception e) {
                    Log.e(GameSdkManager.SboRanSdkTag, "SaveViewPhoto SaveBitmapFromView() " + e.toString());
                }
            }
        });
    }

    private void saveBitmap(Bitmap bitmap, String fileName) throws Exception {
        OutputStream os;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // RELATIVE_PATH places the entry under Pictures; on this path the app writes its own
            // media entry through MediaStore rather than a file path.
            Uri uri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            os = mActivity.getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // If the directory cannot be created, opening the stream throws, and the UI-thread
            // catch logs it.
            dir.mkdirs();
            File file = new File(dir, fileName);
            os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
            // Scanning makes the new file visible to gallery apps; no completion callback is
            // requested.
            MediaScannerConnection.scanFile(mActivity, new String[]{file.getAbsolutePath()}, null, null);
        }
        Log.i(GameSdkManager.SboRanSdkTag, "SaveViewPhoto saved " + fileName);
    }
}
