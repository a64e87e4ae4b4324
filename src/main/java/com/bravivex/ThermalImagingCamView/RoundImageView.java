/*
 * Image view that clips its drawing to a rounded rectangle, whose radius comes from a dimension
 * resource, and sizes itself to the design aspect ratio held in MainActivity.
 */
package com.bravivex.ThermalImagingCamView;

import app.contact.ViewResIds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    private Path clipPath = new Path();
    private float cornerRadius = 20;
    private Context context;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dimen = getResources().getDimension(ViewResIds.viewIdThird);
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), dimen, dimen, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows width at 1024 to 1280, so a 640 px wide view is measured 512 px high. The
        // height spec from the parent is ignored.
        int height = MainActivity.designHeight * width / MainActivity.designWidth;
        setMeasuredDimension(width, height);
    }
}
