/*
 * Each with() call returns a new builder. load and placeholder store the values that into and
 * download pass to a Volley ImageRequest. Requests go on the VolleySingleton queue, which must be
 * initialized first.
 */
package com.melvenor.game.common.volley.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.melvenor.game.common.VolleySingleton;
import com.melvenor.game.sdk.GameSdkManager;

/**
 * 用 Volley 加载图片：with(ctx).load(url).placeholder(id).into(view) 先显示占位图，下载成功后换成网络图片；
 * download() 只把图片取进 Volley 的缓存，供下次使用。
 */
public class ImageHelper {

    private String mUrl;
    private int mPlaceholder;

    private ImageHelper() {
    }

    public static ImageHelper with(Context context) {
        return new ImageHelper();
    }

    public ImageHelper load(String url) {
        this.mUrl = url;
        return this;
    }

    public ImageHelper placeholder(int resId) {
        this.mPlaceholder = resId;
        return this;
    }

    public void into(final ImageView imageView) {
        // The placeholder is set before the request, so it shows while the image loads and stays
        // if the load fails or the url is empty.
        imageView.setImageResource(mPlaceholder);
        // 没有地址时只显示占位图
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        request(new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // Volley delivers responses on the main thread, so the view can be updated here
                // directly.
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    public void download() {
        request(new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
            }
        });
    }

    private void request(Response.Listener<Bitmap> listener) {
        // A max width and height of 0 keep the decoded size; RGB_565 uses two bytes per pixel and
        // has no alpha.
        VolleySingleton.getRequestQueue().add(new ImageRequest(mUrl, listener, 0, 0, ImageView.ScaleType.CENTER_INSIDE,
                Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only logged, so the view keeps its placeholder.
                Log.w(GameSdkManager.SboRanSdkTag, "image load failed: " + mUrl, error);
            }
        }));
    }
}
