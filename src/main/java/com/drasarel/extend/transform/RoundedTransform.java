/*
 * An Ion bitmap transform. It center-crops a source bitmap to the current size of a target
 * ImageView and draws it into a new ARGB_8888 bitmap with rounded corners, or as an oval. with()
 * builds a new instance, and setCorner and setOval configure it. transform reads the view's width
 * and height at call time, so key() shows the real size only after transform has run. A null
 * source or a zero view size gives null.
 */
package com.drasarel.extend.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.widget.ImageView;

import com.drasarel.core.ion.bitmap.Transform;

public class RoundedTransform implements Transform {

    private static final String TAG = RoundedTransform.class.getSimpleName();
    /**
     * Each with() replaces this field, and the setters return it rather than this, so a setter
     * chain must follow its own with() call directly.
     */
    private static RoundedTransform instance;
    private ImageView mTargetImageView;

    private int width;
    private int height;
    private int corner;
    private boolean mOval = false;//默认不是圆形

    private RoundedTransform() {
    }

    public static RoundedTransform with(ImageView target) {
        instance = new RoundedTransform();
        instance.mTargetImageView = target;
        return instance;
    }

    public RoundedTransform setCorner(int corner) {
        this.corner = corner;
        return instance;
    }

    public RoundedTransform setOval(boolean isOval) {
        this.mOval = isOval;
        return instance;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Before the view has been laid out these are 0, and resize then returns null.
        width = mTargetImageView.getWidth();
        height = mTargetImageView.getHeight();
        Log.d(TAG, key());
        return resize(source, width, height, corner);
    }

    @Override
    public String key() {
        // For example, "rounded(width=200,height=100,corner=30)".
        return "rounded(width=" + width + ",height=" + height + ",corner=" + corner + ")";
    }

    private Bitmap resize(Bitmap src, int width, int height, int corner) {
        long start = System.currentTimeMillis();
        Bitmap output = null;
        if (src == null || width == 0 || height == 0) return output;

        int w = src.getWidth();
        int h = src.getHeight();
        // compare target and source aspect ratios to pick the center-crop direction
        float value = (float) height / width - (float) h / w;
        Matrix matrix = new Matrix();
        Bitmap tempBitmap;
        if (value > 0) {
            // Example: a target of 100x200 and a source of 400x400 give value 1. w1 = 400*100/200
            // = 200, the crop starts at x=100, and the scale is 0.5 on both axes.
            int w1 = h * width / height;
            matrix.setScale((float) width / w1, (float) height / h);
            tempBitmap = Bitmap.createBitmap(src, (w - w1) / 2, 0, w1, h, matrix, true);
        } else {
            // Example: a target of 200x100 and a source of 400x400 give value -0.5. h1 = 200, the
            // crop starts at y=100, and the result is 200x100.
            int h1 = w * height / width;
            matrix.setScale((float) width / w, (float) height / h1);
            tempBitmap = Bitmap.createBitmap(src, 0, (h - h1) / 2, w, h1, matrix, true);
        }

        RectF rectF = new RectF(0, 0, width, height);

        Paint paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        // The cropped bitmap already matches the target size, so the clamped shader fills the
        // rounded rectangle drawn at the origin.
        paint.setShader(new BitmapShader(tempBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));

        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int rx = corner;
        int ry = corner;
        if(mOval){
            // Half the width and half the height give the ellipse that fits inside the rectangle,
            // which is a circle when the view is square.
            rx = width / 2;
            ry = height / 2;
        }
        //绘制圆角/圆形
        canvas.drawRoundRect(rectF, rx, ry, paint);
        // The intermediate cropped bitmap is freed once it has been drawn into output, unless
        // createBitmap handed back the caller's source itself (whole image at scale one).
        if (tempBitmap != src) tempBitmap.recycle();
        Log.i(TAG, "(w:" + width + ",h:" + height + ",rx:" + rx + ",ry:" + ry + ") time:" + (System.currentTimeMillis() - start) + "ms");
        return output;
    }
}
