// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): draws the x axis: grid lines, axis line and labels (drawLabels).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer extends Renderer {

    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mPoint = new float[2];

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler);
        mXAxis = xAxis;
        mTrans = trans;
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) {
            return;
        }
        mLinePaint.setColor(mXAxis.getGridColor());
        mLinePaint.setStrokeWidth(Utils.convertDpToPixel(mXAxis.getGridLineWidth()));
        for (float value : mXAxis.getEntries()) {
            float x = toPixelX(value);
            if (mViewPortHandler.isInBoundsX(x)) {
                c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mLinePaint);
            }
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) {
            return;
        }
        // The axis line takes the grid colour and a fixed 1 dp width here, unlike MPAndroidChart,
        // which uses the axis line colour and width.
        mLinePaint.setColor(mXAxis.getGridColor());
        mLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        // Any position other than BOTTOM is drawn as TOP in this stub, unlike MPAndroidChart,
        // which also draws both-sided and inside axes.
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                ? mViewPortHandler.contentBottom() : mViewPortHandler.contentTop();
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mLinePaint);
    }

    /** Draws the labels below the content area (above it for a TOP axis). */
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(mXAxis.getTextSize()));
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        float gap = Utils.convertDpToPixel(4f);
        if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            drawLabels(c, mViewPortHandler.contentBottom() + gap, new MPPointF(0.5f, 0f));
        } else {
            drawLabels(c, mViewPortHandler.contentTop() - gap, new MPPointF(0.5f, 1f));
        }
    }

    /** Draws each label at its x position; pos is the y where the anchor point of the text lies. */
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        Paint.FontMetrics metrics = mAxisLabelPaint.getFontMetrics();
        float height = metrics.descent - metrics.ascent;
        float baseline = pos - anchor.y * height - metrics.ascent;
        for (float value : mXAxis.getEntries()) {
            float x = toPixelX(value);
            if (!mViewPortHandler.isInBoundsX(x)) {
                continue;
            }
            String text = mXAxis.getValueFormatter().getFormattedValue(value);
            c.drawText(text, x - anchor.x * mAxisLabelPaint.measureText(text), baseline, mAxisLabelPaint);
        }
    }

    private float toPixelX(float value) {
        mPoint[0] = value;
        mPoint[1] = 0f;
        mTrans.pointValuesToPixel(mPoint);
        return mPoint[0];
    }
}
