/*
 * Lays out the floating button and its menu in one horizontal row that lives in a WindowManager
 * window, so moving it means changing the shared LayoutParams and calling updateViewLayout. The
 * menu is rebuilt from LoginDataContainer each time refItems is called, and each item opens
 * SDKActivity's web page with its link. The button's FloatingOnTouchListener drives
 * changeUserCenterShow and updateViewPosition. The menu sits after the button on the left side and
 * before it on the right, so it opens toward the screen centre.
 */
package com.melvenor.game.sdk.widget.floating;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.common.volley.custom.ImageHelper;
import com.melvenor.game.sdk.activity.SDKActivity;
import com.melvenor.game.sdk.data.LoginDataContainer;
import com.melvenor.game.sdk.data.bean.FloatingItemInfo;

import java.util.List;

/**
 * 浮标：一个圆形按钮（由 FloatingOnTouchListener 拖动、停靠左右边缘）和点击后展开的菜单。
 * 菜单项来自 LoginDataContainer.getFloatingItemList()，点击在 SDKActivity 的网页页打开其 linkUrl。
 */
public class FloatingView extends LinearLayout {

    private Activity mActivity;
    private WindowManager mWindowManager;
    /**
     * The same object the owning window was added with, so writing x and y here moves that window.
     */
    private WindowManager.LayoutParams mLayoutParams;
    private LinearLayout mItemsLayout;

    public FloatingView(Activity activity, WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        super(activity);
        mActivity = activity;
        mWindowManager = windowManager;
        mLayoutParams = layoutParams;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        View.inflate(activity, UtilResources.getLayoutId("melvenor_floating_view"), this);
        mItemsLayout = findViewById(UtilResources.getId("melvenor_floating_items"));
        findViewById(UtilResources.getId("melvenor_floating_button")).setOnTouchListener(new FloatingOnTouchListener(activity, this));
        // Filled once at construction; later data changes need an explicit refItems call.
        refItems();
    }

    /** 按 LoginDataContainer 的菜单项重建菜单 */
    public void refItems() {
        // Old items are removed first, so repeated calls never duplicate entries; a null list
        // leaves the menu empty.
        mItemsLayout.removeAllViews();
        List<FloatingItemInfo> items = LoginDataContainer.getInstance().getFloatingItemList();
        if (items == null) {
            return;
        }
        for (final FloatingItemInfo item : items) {
            View itemView = View.inflate(mActivity, UtilResources.getLayoutId("melvenor_floating_item"), null);
            ((TextView) itemView.findViewById(UtilResources.getId("melvenor_floating_item_name"))).setText(item.getName());
            ImageHelper.with(mActivity).load(item.getIcon())
                    .placeholder(UtilResources.getDrawableId("melvenor_floating_item_icon"))
                    .into((ImageView) itemView.findViewById(UtilResources.getId("melvenor_floating_item_icon")));
            // The mark view shows only for items flagged as having new messages.
            itemView.findViewById(UtilResources.getId("melvenor_floating_item_mark")).setVisibility(item.isHasNewMsg() ? VISIBLE : GONE);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapses the menu before the SDK page opens over the game.
                    mItemsLayout.setVisibility(GONE);
                    Intent intent = new Intent(mActivity, SDKActivity.class);
                    // Position 4 selects SDKActivity's web page, which loads the URL passed in the
                    // second extra.
                    intent.putExtra("KEY_POSITION", 4);
                    intent.putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, item.getLinkUrl());
                    mActivity.startActivity(intent);
                }
            });
            mItemsLayout.addView(itemView);
        }
    }

    /**
     * 点击浮标：展开或收起菜单。side 1 = 屏幕左半边（菜单在按钮右侧），2 = 右半边（菜单在按钮左侧）。
     */
    public void changeUserCenterShow(int side) {
        if (mItemsLayout.getVisibility() == VISIBLE) {
            mItemsLayout.setVisibility(GONE);
            return;
        }
        removeView(mItemsLayout);
        // Re-adding at index 1 puts the menu after the button, on its right; index 0 puts it
        // before. Any side other than 1 is treated like 2, so side 2 gives index 0 and a menu to
        // the left.
        addView(mItemsLayout, side == 1 ? 1 : 0);
        mItemsLayout.setVisibility(VISIBLE);
    }

    /**
     * 移动浮标窗口到 (x, y)。side 1 左 / 2 右 / -1 停靠动画中；isRelease 为 true 表示已停靠。
     * 停靠右边时 x 为屏幕宽，WindowManager 会把窗口限制在屏幕内，浮标因此贴右边（菜单展开变宽时也一样）。
     */
    public void updateViewPosition(int x, int y, int side, boolean isRelease) {
        // 停靠动画未完时浮标可能已被移除（如 onPause），此时不再更新
        if (getParent() == null) {
            return;
        }
        // 拖动时收起菜单
        if (!isRelease) {
            // Every move that is not a release hides the menu, so an open menu only stays open at
            // a settled position.
            mItemsLayout.setVisibility(GONE);
        }
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }
}
