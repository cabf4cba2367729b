/*
 * Shows a notice view whose close image dismisses this notice's dialog and then calls
 * InitView.close(), so the two-second delay and the success report of the init flow start only
 * after the user closes the notice.
 */
package com.melvenor.game.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.widget.SdkDialog;

/**
 * * 游戏SDK 小米通知页面
 */

public class XiaomiNotifyView {

    private Context context;
    private View convertMainView; // 整体 view
    private SdkDialog dialog;
    private InitView initView;
    private ImageView imgClose;

    public XiaomiNotifyView(Context context, SdkDialog dialog, InitView initView) {
        this.context = context;
        this.dialog = dialog;
        this.initView = initView;
        init();
    }

    private void init() {
        convertMainView = View.inflate(context, UtilResources
                .getLayoutId("melvenor_xiaomi_notify"), null);
        imgClose = (ImageView) convertMainView.findViewById(UtilResources
                .getId("ll_notify_close"));
        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismissing first removes the notice at once; close() then dismisses the init
                // dialog and reports success after its delay.
                initView.close();
            }
        });
    }

    public View getMainView() {
        return this.convertMainView;
    }

}
