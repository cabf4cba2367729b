/*
 * Drags a floating view with the finger and, when a drag ends, animates it to one horizontal edge
 * of the screen. A GestureDetector feeds onDown, onSingleTapUp and onScroll. onDown stores the
 * finger's raw position and its offset inside the view. onScroll moves the view so that offset
 * stays under the finger. On UP or CANCEL after a drag, onTouch picks the edge and calls release,
 * which animates x and reports the final placement. Side 1 always goes with x 0, and side 2 with
 * the far edge.
 */
package com.melvenor.game.sdk.widget.floating;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.melvenor.game.common.util.UtilDPI;
import com.melvenor.game.sdk.util.Utils;

public class FloatingOnTouchListener implements View.OnTouchListener {

    private FloatingView mFloatingView;
    private int mScreenWidth;
    private int mScreenHeight;
    private float mLastX;
    private float mLastY;
    private float mFirstX;
    private float mFirstY;
    private int mScreenOrientation;
    private int mStatusBarHeight;
    /**
     * Set by onScroll and cleared once the lift is handled, so a plain tap never triggers the
     * snap.
     */
    private boolean isScrolling;

    private GestureDetector mFloatingGestureDetector;
    private Activity mActivity;

    public FloatingOnTouchListener(Activity activity, FloatingView floatingView) {
        this.mFloatingView = floatingView;
        this.mActivity = activity;
        // Screen size, orientation and status bar height are read only once here, so a later
        // rotation is not reflected.
        mScreenWidth = UtilDPI.getScreenWidth(activity);
        mScreenHeight = UtilDPI.getScreenHeight(activity);
        mScreenOrientation = Utils.getInstance().getScreenOrientation(activity);
        WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
        // With FLAG_FULLSCREEN there is no status bar, so 0 is subtracted from raw y values;
        // otherwise the platform height is.
        mStatusBarHeight = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN
                ? 0
                : getStatusBarHeight(mActivity);
        mFloatingGestureDetector = new GestureDetector(activity, new FloatingGestureDetector());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The detector consumes down, tap and scroll events. The UP that ends a drag is not a tap,
        // and onFling returns false, so it falls through to the snap code below.
        if (mFloatingGestureDetector.onTouchEvent(motionEvent)) {
            return true;
        }

        if (isScrolling && (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)) {
            float endX = 0;
            int side = 1;
            if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // The view snaps right only if dragged past half the extent. For example, with
                // width 1080, lastX 700 and firstX 50, 650 > 540, so it animates from the view's
                // left (650) to 1080 on side 2. Otherwise it animates from the view's left to 0.
                if (mLastX - mFirstX > mScreenWidth / 2) {
                    endX = mScreenWidth;
                    side = 2;
                    // Subtracting the touch offset turns the finger's raw x into the view's left
                    // edge, which is where the animation starts.
                    mLastX -= mFirstX;
                } else {
                    mLastX -= mFirstX;
                }
            } else {
                // In landscape the screen height, not the width, is used as the horizontal extent.
                if (mLastX - mFirstX > mScreenHeight / 2) {
                    endX = mScreenHeight;
                    side = 2;
                    mLastX -= mFirstX;
                } else {
                    mLastX -= mFirstX;
                }
            }
            release(mLastX, endX, mLastY, side);
            isScrolling = false;
        }
        return false;
    }

    class FloatingGestureDetector implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Raw coordinates locate the finger on screen, with y shifted by the status bar, while
            // getX/getY give its offset inside the view; onScroll and release subtract that offset
            // to place the view.
            mLastX = motionEvent.getRawX();
            mLastY = motionEvent.getRawY() - mStatusBarHeight;
            mFirstX = motionEvent.getX();
            mFirstY = motionEvent.getY();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // A tap picks 1 or 2 by which half it lands on; with width 1080, a tap at x 300 gives
            // 540 > 300, so 1.
            int x = (int) motionEvent.getRawX();
            if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mScreenWidth / 2 > x) {
                    mFloatingView.changeUserCenterShow(1);
                } else {
                    mFloatingView.changeUserCenterShow(2);
                }
            } else {
                if (mScreenHeight / 2 > x) {
                    mFloatingView.changeUserCenterShow(1);
                } else {
                    mFloatingView.changeUserCenterShow(2);
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            isScrolling = true;
            mLastX = e2.getRawX();
            mLastY = e2.getRawY() - mStatusBarHeight;
            int side = 1;

            float scrollDistance = mLastX - mFirstX;
            if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (scrollDistance > mScreenWidth / 2) {
                    side = 2;
                }
            } else {
                if (scrollDistance > mScreenHeight / 2) {
                    side = 2;
                }
            }
            // The view's top-left is the finger minus the touch offset, so the grab point stays
            // under the finger; false marks this as an intermediate move.
            mFloatingView.updateViewPosition((int) (mLastX - mFirstX), (int) (mLastY - mFirstY), side, false);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }


    /**
     * Slides the view's x from viewBaseX to endX over 400 ms while y stays at finalY minus the
     * touch offset. Each frame passes side -1 and false; only the final placement passes the real
     * side and true.
     */
    private void release(final float viewBaseX, float endX, float finalY, final int side) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(viewBaseX, endX);
            valueAnimator.setDuration(400);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float baseX = (float) animation.getAnimatedValue();
                    mFloatingView.updateViewPosition((int) baseX, (int) (finalY - mFirstY), -1, false);
                }
            });
            // 动画结束后停靠到最终位置并重置触点偏移
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mFloatingView.updateViewPosition((int) endX, (int) (finalY - mFirstY), side, true);
                    mFirstX = mFirstY = 0;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.start();
        } else {
            // Without ValueAnimator the view is placed at the edge at once, with the same offset
            // reset as the animated path.
            mFloatingView.updateViewPosition((int) endX, (int) (finalY - mFirstY), side, true);
            mFirstY = 0;
            mFirstX = 0;
        }
    }

    private int getStatusBarHeight(Context context) {
        int result = 0;
        //获得状态栏高度
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
