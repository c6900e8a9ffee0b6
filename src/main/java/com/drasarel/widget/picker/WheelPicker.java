/*
 * Builds a popup of linked scrolling wheels whose contents come level by level from a Provider.
 * with() creates a fresh view, inflates one WheelView per level and fills them in order, each
 * level getting the selected item of the one before; the optional Comparer picks each wheel's
 * starting item. When a wheel's selection settles, every wheel after it is refilled from the new
 * choice. Pressing OK gathers each wheel's index and item into Results for the callback, and
 * either button closes the popup. The context must be an Activity, since show() and updateLinkage
 * both cast to it.
 */
package com.drasarel.widget.picker;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasarel.sdk.R;
import com.drasarel.util.PopupUtil;
import com.drasarel.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker<P> extends FrameLayout implements View.OnClickListener {

    /**
     * Replaced by each with() call; callback, setTitle and show act on this latest instance.
     */
    private static WheelPicker instance;
    private CallBack<P> callback;
    /**
     * Number of wheels, which is also the number of provider levels asked for, from 0 to mLevel
     * minus 1.
     */
    private int mLevel = 1;
    private List<WheelView> mViews = new ArrayList<>();
    private Provider<P> mProvider;
    private Comparer<P> mComparer;
    private TextView picker_title;

    public WheelPicker(Context context) {
        super(context);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelPicker(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
    }

    /**
     * Without a comparer every wheel opens on its first item.
     */
    public static <P> WheelPicker with(Context context, int level, Provider<P> provider) {
        return WheelPicker.with(context, level, provider, null);
    }

    public static <P> WheelPicker with(Context context, int level, Provider<P> provider, Comparer<P> comparer) {
        instance = new WheelPicker<>(context);
        instance.mLevel = level;
        instance.mProvider = provider;
        instance.mComparer = comparer;
        instance.initView();
        return instance;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.drasarel_wheel_picker, WheelPicker.this);
        findViewById(R.id.picker_cancel).setOnClickListener(this);
        findViewById(R.id.picker_ok).setOnClickListener(this);
        picker_title = (TextView) findViewById(R.id.picker_title);
        LinearLayout picker_container = (LinearLayout) findViewById(R.id.picker_container);
        for (int i = 0; i < mLevel; i++) {
            WheelView view = (WheelView) inflater.inflate(R.layout.drasarel_item_wheel_piker, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1F;
            // The tag holds the wheel's level, which endSelect reads to know which wheel to refill
            // next.
            view.setTag(i);
            view.setLayoutParams(params);
            view.setOnSelectListener(new WheelView.OnSelectListener() {
                @Override
                public void endSelect(WheelView view, int selectedIndex, Object item) {
                    int curr = (int) view.getTag();
                    // A change refills the next wheel, which refills the ones after it. The last
                    // wheel triggers nothing.
                    if (curr < mLevel - 1) {
                        updateLinkage(curr + 1);
                    }
                }

                @Override
                public void selecting(WheelView view, int selectedIndex, Object item) {
                }
            });
            picker_container.addView(view);
            mViews.add(view);
        }
        initData();
    }

    /**
     * Refills wheel next from the selection of wheel next minus 1, then recurses down the chain; a
     * null selection stops the chain, leaving lower wheels as they were.
     */
    private void updateLinkage(final int next) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                P father = (P) mViews.get(next - 1).getSelectedItem();
                if (father != null) {
                    List<P> list = mProvider.provide(next, father);
                    mViews.get(next).setData(list);
                    mViews.get(next).invalidate();
                    if (next < mLevel - 1) {
                        updateLinkage(next + 1);
                    }
                }
            }
        });
    }

    /**
     * Picks the first item the comparer accepts, else index 0; for items "1", "2", "3" with a
     * comparer true for "2", index 1 is chosen.
     */
    private void setCurrSelect(List<P> list, int level) {
        int selected = 0;
        if (mComparer != null) {
            for (int i = 0; i < list.size(); i++) {
                if (mComparer.compare(level, list.get(i))) {
                    selected = i;
                    break;
                }
            }
        }
        mViews.get(level).setDefault(selected);
    }

    /**
     * Wheels are filled top to bottom and each one's default is set before the next reads it as
     * father; level 0 gets a null father.
     */
    private void initData() {
        if (mProvider != null) {
            for (int i = 0; i < mLevel; i++) {
                P father = null;
                if (i != 0) {
                    father = (P) mViews.get(i - 1).getSelectedItem();
                }
                List<P> data = mProvider.provide(i, father);
                mViews.get(i).setData(data);
                setCurrSelect(data, i);
            }
        }
    }

    public void show() {
        // Shows this picker full width in a popup over the Activity.
        PopupUtil.make((Activity) getContext()).setWidthFillType(ViewGroup.LayoutParams.MATCH_PARENT).setContentView(instance).show();
    }

    public WheelPicker<P> callback(CallBack<P> callBack) {
        this.callback = callBack;
        return instance;
    }

    public WheelPicker<P> setTitle(String title) {
        picker_title.setText(title);
        return instance;
    }

    public WheelPicker<P> setTitle(int title) {
        picker_title.setText(title);
        return instance;
    }

    @Override
    public void onClick(View view) {
        // Only OK builds results, one per wheel in level order; cancel just closes.
        if (view.getId() == R.id.picker_ok) {
            List<Result<P>> results = new ArrayList<>();
            if (callback != null && mViews != null) {
                for (WheelView item : mViews) {
                    results.add(new Result<P>(item.getSelectedIndex(), (P) item.getSelectedItem()));
                }
                callback.onResult(results);
            }
        }
        PopupUtil.close();
    }

    /**
     * Returns the current item of the wheel at the given level, cast from Object by the caller.
     */
    public Object getSelect(int level) {
        return mViews.get(level).getSelectedItem();
    }

    public interface CallBack<P> {
        void onResult(List<Result<P>> result);
    }

    public interface Comparer<T> {
        boolean compare(int level, T refer);
    }

    public interface Provider<T> {
        /**
         * Returns the items for a level given the parent wheel's selected item, which is null for
         * level 0 during setup.
         */
        List<T> provide(int level, T father);
    }

    /**
     * One wheel's outcome: its selected index and the item at that index.
     */
    public static class Result<P> {
        private int index;
        private P value;

        public Result(int index, P value) {
            this.index = index;
            this.value = value;
        }

        public P getValue() {
            return value;
        }

        public void setValue(P value) {
            this.value = value;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

}
