/*
 * Holds one shared waiting dialog behind a synchronized singleton that remembers the last Context
 * passed in. Callers get the instance with getInstance(context) and then call showProgress or
 * dissmissProgress on it. Both catch and log any exception instead of throwing.
 */
package com.melvenor.game.sdk.util;

import android.content.Context;
import android.util.Log;

import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.widget.WaitingDialog;

public class SboRanProgress {

    private static SboRanProgress sboRanProgress;
    private static WaitingDialog waitingDialog;
    private static Context context;


    public static synchronized SboRanProgress getInstance(Context context){

        // Passing a different Context drops the old dialog. For example, calling with activity A
        // and then activity B leaves the dialog null, and the next showProgress builds it for B.
        if(SboRanProgress.context!=context)
            waitingDialog=null;
        SboRanProgress.context=context;
        // The singleton is created only once, and the first dialog is built with the first Context
        // given.
        if(sboRanProgress==null){
            sboRanProgress=new SboRanProgress();
            waitingDialog=new WaitingDialog(context);
        }

        return sboRanProgress;
    }


    //在任意的activity 或者 appliaction 都能单利调用
    public void showProgress(String paramString) {
        try {
            // The dialog is rebuilt lazily after a Context change. The text is updated on every
            // call, but show() runs only when the dialog is hidden.
            if(waitingDialog==null)
                waitingDialog=new WaitingDialog(context);

            waitingDialog.setText(paramString);
            if (!waitingDialog.isShowing())
                waitingDialog.show();
        }catch (Exception e){
            Log.e(GameSdkManager.SboRanSdkTag, "Excp SboRanProgress showProgress() " + e.toString());
        }

    }

    public void dissmissProgress() {
        try {
            if (waitingDialog != null && waitingDialog.isShowing())
                waitingDialog.dismiss();
        }catch (Exception e){
            Log.e(GameSdkManager.SboRanSdkTag, "Excp SboRanProgress dissmissProgress() " + e.toString());
        }
    }


}
