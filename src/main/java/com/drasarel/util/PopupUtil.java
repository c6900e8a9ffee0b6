/*
 * Shows popups as layers inside the window. show() wraps the content view in a full-screen,
 * half-transparent Layer added to the activity's content frame. A tap outside the content, the
 * back key, or close/closeAll removes it. Every shown popup is pushed onto the static POPUPS
 * stack, so close() always targets the most recent one. dismiss takes a popup off the stack and
 * out of the view tree, then calls the close listener. Before showing or closing, purge drops
 * entries whose activity is finishing or destroyed. Call the setters before show(); they do not
 * change a layer that is already showing.
 */
package com.drasarel.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <p class="detail">
 * 功能:弹层。盖在Activity内容之上的半透明层(有锚点时从锚点下方开始),内容按gravity摆放;
 * 点击内容以外或按返回键关闭。
 * </p>
 * PopupUtil.make(activity).setContentView(view).setFillType(-1).setGravity(Gravity.CENTER).show();
 */
public class PopupUtil {
    private static final int BACKGROUND = 0x80000000;
    /**
     * Shown popups in order; the last entry is the topmost and is the one close() dismisses.
     */
    private static final List<PopupUtil> POPUPS = new ArrayList<PopupUtil>();

    private Activity mActivity;
    private View mContentView;
    private int mAnimation;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Null means no gravity was set, so show() uses BOTTOM when there is no anchor.
     */
    private Integer mGravity;
    private int mX;
    /**
     * Null tells "not set" apart from 0: with an anchor it falls back to the anchor's height, and
     * without one to a top margin of 0.
     */
    private Integer mY;
    private View mAnchor;
    private OnCloseListener mOnCloseListener;
    private Layer mLayer;

    private PopupUtil(Activity activity) {
        mActivity = activity;
    }

    public static PopupUtil make(Activity activity) {
        return new PopupUtil(activity);
    }

    public PopupUtil setContentView(View view) {
        mContentView = view;
        return this;
    }

    /**
     * 弹出动画,传入anim资源id
     */
    public PopupUtil setAnimationStyle(int animation) {
        mAnimation = animation;
        return this;
    }

    /**
     * 铺满方式(内容宽度),如MATCH_PARENT;弹层本身总是铺满
     */
    public PopupUtil setFillType(int type) {
        // Writes the same field as setWidthFillType; the layer itself always uses MATCH_PARENT.
        mWidth = type;
        return this;
    }

    /**
     * 内容宽度,如MATCH_PARENT
     */
    public PopupUtil setWidthFillType(int type) {
        mWidth = type;
        return this;
    }

    /**
     * 内容位置,默认:有锚点时在顶部,否则在底部;有锚点时不起作用
     */
    public PopupUtil setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    /**
     * 偏移:x为水平偏移;有锚点时y为弹层顶部相对锚点顶部的距离(默认锚点高度),否则为垂直偏移
     */
    public PopupUtil setPosition(int x, int y) {
        mX = x;
        mY = y;
        return this;
    }

    /**
     * 锚点:弹层从锚点下方开始
     */
    public PopupUtil setAnchor(View anchor) {
        mAnchor = anchor;
        return this;
    }

    public PopupUtil setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
        return this;
    }

    public void show() {
        purge();
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        mLayer = new Layer(mActivity);
        mLayer.setBackgroundColor(BACKGROUND);
        mLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The layer fills the content frame; inside it, the content is mWidth wide, wraps its
        // height and is shifted right by mX.
        FrameLayout.LayoutParams layerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = mX;
        if (mAnchor != null) {
            int[] anchorLocation = new int[2];
            int[] contentLocation = new int[2];
            mAnchor.getLocationInWindow(anchorLocation);
            content.getLocationInWindow(contentLocation);
            // The layer starts at the anchor's top in content coordinates plus mY, or plus the
            // anchor height by default, which is just below the anchor. Example: anchor at window
            // y 300, content at 75, anchor height 50 gives a top margin of 275.
            layerParams.topMargin = anchorLocation[1] - contentLocation[1] + (mY != null ? mY : mAnchor.getHeight());
            // With an anchor the content always sits at the top of the layer, and mGravity is
            // ignored.
            params.gravity = Gravity.TOP;
        } else {
            params.gravity = mGravity != null ? mGravity : Gravity.BOTTOM;
            params.topMargin = mY != null ? mY : 0;
        }

        // A view can have only one parent, and addView throws if it already has one, so the
        // content is detached first, for example when the same popup is shown again.
        if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        // Clickable content consumes its own taps, so they never reach the layer's click listener;
        // only taps outside the content close the popup.
        mContentView.setClickable(true);
        mLayer.addView(mContentView, params);
        content.addView(mLayer, layerParams);
        // The layer takes focus so that its dispatchKeyEvent receives the back key.
        mLayer.setFocusableInTouchMode(true);
        mLayer.requestFocus();
        if (mAnimation != 0) {
            mContentView.startAnimation(AnimationUtils.loadAnimation(mActivity, mAnimation));
        }
        POPUPS.add(this);
    }

    private void dismiss() {
        // Returns early when this popup is no longer in the stack, so repeated dismissals do
        // nothing and the close listener runs at most once per show.
        if (!POPUPS.remove(this)) {
            return;
        }
        mContentView.clearAnimation();
        ViewGroup parent = (ViewGroup) mLayer.getParent();
        if (parent != null) {
            parent.removeView(mLayer);
        }
        // Detaches the content so the same view can be added again on a later show.
        mLayer.removeView(mContentView);
        if (mOnCloseListener != null) {
            mOnCloseListener.onClose();
        }
    }

    /**
     * 关闭最近弹出的一个
     */
    public static void close() {
        purge();
        if (!POPUPS.isEmpty()) {
            POPUPS.get(POPUPS.size() - 1).dismiss();
        }
    }

    /**
     * 去掉所属Activity已结束的弹层
     */
    private static void purge() {
        // Walks backward so that removing by index does not skip the entry that follows.
        for (int i = POPUPS.size() - 1; i >= 0; i--) {
            Activity activity = POPUPS.get(i).mActivity;
            if (activity.isFinishing() || activity.isDestroyed()) {
                POPUPS.remove(i);
            }
        }
    }

    /**
     * 关闭全部
     */
    public static void closeAll() {
        // Each close either dismisses the top entry, which removes it from the stack, or lets
        // purge empty the list, so the loop always ends.
        while (!POPUPS.isEmpty()) {
            close();
        }
    }

    /**
     * 关闭回调(点外部、返回键、close/closeAll)
     */
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * 弹层:返回键关闭
     */
    private class Layer extends FrameLayout {

        Layer(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Back is consumed on both down and up so the activity never sees it; only the up
            // event closes the popup, so one press dismisses once.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
