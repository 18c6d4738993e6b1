// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): a chart view with an x axis, two y axes and a legend that draws its data through
// its renderer. The visible window shows at most the visible x range (setVisibleXRangeMaximum),
// can be zoomed (zoomToCenter, pinch), centred (centerViewTo) and dragged. The full range is the
// data's, 10% padded in y, or the axes' minimum/maximum where set. All data sets use the left
// axis's scale. No highlighting is drawn. Offsets and text sizes are in dp.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lays out and draws the chart itself rather than through the library's y-axis renderers and
 * view-port matrix. Each draw with data recomputes the full range, clamps zoom and centre, and
 * sizes the content area around the y labels, x labels and legend. It then draws the grid, data,
 * labels and legend in that order. Unlike the library, zoom and position are kept as plain fields
 * instead of a touch matrix.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet>> extends View
        implements BarLineScatterCandleBubbleDataProvider {

    private static final float PADDING = 10f;
    private static final float LEGEND_FORM_SIZE = 8f;
    private static final float LEGEND_FORM_TO_TEXT = 5f;
    private static final float LEGEND_ROW_SPACE = 3f;

    protected T mData;
    protected final ChartAnimator mAnimator = new ChartAnimator();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Transformer mTransformer = new Transformer(mViewPortHandler);
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final Legend mLegend = new Legend();
    /**
     * The description is never drawn here, though the library draws its text in the bottom-right
     * corner when it is enabled, as it is by default.
     */
    protected final Description mDescription = new Description();
    protected DataRenderer mRenderer;
    protected XAxisRenderer mXAxisRenderer;

    private final ChartTouchListener mTouchListener;
    private OnChartGestureListener mGestureListener;
    private String mNoDataText = "No chart data available.";
    private final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mPoint = new float[2];

    private boolean mTouchEnabled = true;
    private boolean mPinchZoom;
    private boolean mHighlightPerTap = true;
    private float mExtraTopOffset;
    private float mExtraBottomOffset;
    private float mVisibleXRangeMax = Float.MAX_VALUE;
    private float mZoomX = 1f;
    private float mZoomY = 1f;
    private float mCenterX = Float.NaN;
    private float mCenterY = Float.NaN;
    private float mXChartMin;
    private float mXChartMax;
    private float mYChartMin;
    private float mYChartMax;
    private float mLowX;
    private float mHighX;
    private float mLowY;
    private float mHighY;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mTransformer);
        mTouchListener = new ChartTouchListener(this);
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mInfoPaint.setColor(color);
    }

    public void setNoDataTextTypeface(Typeface typeface) {
        mInfoPaint.setTypeface(typeface);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public DataRenderer getRenderer() {
        return mRenderer;
    }

    public void setRenderer(DataRenderer renderer) {
        mRenderer = renderer;
        invalidate();
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
        invalidate();
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return mTransformer;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoom;
    }

    /** Kept only: this stand-in draws no highlight. */
    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMax = maxXRange;
        invalidate();
    }

    /** Multiplies the zoom of each axis; zoom never goes below showing the full range (or the visible x range maximum). */
    public void zoomToCenter(float scaleX, float scaleY) {
        float minZoomX = 1f;
        if (mData != null && mData.getEntryCount() > 0) {
            calculateFullRange();
            minZoomX = Math.max(1f, (mXChartMax - mXChartMin) / mVisibleXRangeMax);
        }
        mZoomX = Math.max(mZoomX * scaleX, minZoomX);
        mZoomY = Math.max(mZoomY * scaleY, 1f);
        invalidate();
    }

    /** Centres the visible window on (x, y), as far as the full range allows. */
    public void centerViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        // The axis argument is ignored, so yValue is always read on the left axis's scale; the
        // library converts it with the given axis's transformer.
        mCenterX = xValue;
        mCenterY = yValue;
        invalidate();
    }

    /** Moves the visible window with a drag of dX, dY pixels. */
    public void dragBy(float dX, float dY) {
        if (Float.isNaN(mCenterX) || mViewPortHandler.contentWidth() <= 0f || mViewPortHandler.contentHeight() <= 0f) {
            return;
        }
        mCenterX -= dX * (mHighX - mLowX) / mViewPortHandler.contentWidth();
        mCenterY += dY * (mHighY - mLowY) / mViewPortHandler.contentHeight();
        invalidate();
    }

    @Override
    public float getLowestVisibleX() {
        return mLowX;
    }

    @Override
    public float getHighestVisibleX() {
        return mHighX;
    }

    @Override
    public float getYChartMin() {
        return mYChartMin;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        return mTouchListener.onTouch(this, event);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (mData == null || mData.getEntryCount() == 0) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                c.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        prepareViewPort();

        if (mXAxisRenderer != null) {
            mXAxisRenderer.renderGridLines(c);
        }
        drawYAxis(c, mAxisLeft, false);
        drawYAxis(c, mAxisRight, false);
        if (mXAxisRenderer != null) {
            mXAxisRenderer.renderAxisLine(c);
        }
        if (mRenderer != null) {
            // Only the data is clipped and drawn here; the library also draws renderer extras and
            // the axes' limit lines, which are never drawn by this class.
            int save = c.save();
            c.clipRect(mViewPortHandler.getContentRect());
            mRenderer.drawData(c);
            c.restoreToCount(save);
            mRenderer.drawValues(c);
        }
        if (mXAxisRenderer != null) {
            mXAxisRenderer.renderAxisLabels(c);
        }
        drawYAxis(c, mAxisLeft, true);
        drawYAxis(c, mAxisRight, true);
        drawLegend(c);
    }

    /** Works out the full range of both axes from the data and the axes' own bounds. */
    private void calculateFullRange() {
        float xMin = mXAxis.isAxisMinCustom() ? mXAxis.getAxisMinimum() : mData.getXMin();
        float xMax = mXAxis.isAxisMaxCustom() ? mXAxis.getAxisMaximum() : mData.getXMax();
        // The 10% padding is fixed and ignores the axis's setSpaceTop and setSpaceBottom, which
        // the library applies (10% each by default).
        float pad = (mData.getYMax() - mData.getYMin()) * 0.1f;
        if (pad <= 0f) {
            pad = 1f;
        }
        float yMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : mData.getYMin() - pad;
        float yMax = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum() : mData.getYMax() + pad;
        if (xMax <= xMin) {
            xMax = xMin + 1f;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        mXAxis.calculate(xMin, xMax);
        mAxisLeft.calculate(yMin, yMax);
        // The right axis gets the left axis's range and ignores its own custom minimum and
        // maximum; the library scales it from the data sets bound to the right axis.
        mAxisRight.calculate(yMin, yMax);
        mXChartMin = xMin;
        mXChartMax = xMax;
        mYChartMin = yMin;
        mYChartMax = yMax;
    }

    /** Works out the visible window, the axis labels, the content area and the value-to-pixel mapping. */
    private void prepareViewPort() {
        calculateFullRange();
        float xRange = mXChartMax - mXChartMin;
        float yRange = mYChartMax - mYChartMin;
        mZoomX = Math.max(mZoomX, Math.max(1f, xRange / mVisibleXRangeMax));
        mZoomY = Math.max(mZoomY, 1f);
        float visibleX = xRange / mZoomX;
        float visibleY = yRange / mZoomY;
        if (Float.isNaN(mCenterX)) {
            mCenterX = mXChartMin + xRange / 2f;
        }
        if (Float.isNaN(mCenterY)) {
            mCenterY = mYChartMin + yRange / 2f;
        }
        mCenterX = Math.max(mXChartMin + visibleX / 2f, Math.min(mCenterX, mXChartMax - visibleX / 2f));
        mCenterY = Math.max(mYChartMin + visibleY / 2f, Math.min(mCenterY, mYChartMax - visibleY / 2f));
        mLowX = mCenterX - visibleX / 2f;
        mHighX = mLowX + visibleX;
        mLowY = mCenterY - visibleY / 2f;
        mHighY = mLowY + visibleY;

        mXAxis.computeEntries(mLowX, mHighX);
        mAxisLeft.computeEntries(mLowY, mHighY);
        mAxisRight.computeEntries(mLowY, mHighY);

        float padding = Utils.convertDpToPixel(PADDING);
        float gap = Utils.convertDpToPixel(4f);
        float left = padding + yLabelWidth(mAxisLeft, gap);
        float right = padding + yLabelWidth(mAxisRight, gap);
        float top = padding + Utils.convertDpToPixel(mExtraTopOffset);
        float bottom = padding + Utils.convertDpToPixel(mExtraBottomOffset);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            styleText(mXAxis);
            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
            float labelHeight = metrics.descent - metrics.ascent + gap;
            // Only BOTTOM reserves room below; every other position reserves it above, whereas the
            // library reserves both sides for BOTH_SIDED and none for the inside positions.
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += labelHeight;
            } else {
                top += labelHeight;
            }
        }
        bottom += legendHeight(legendRows(getWidth() - 2f * padding));
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        mTransformer.prepareMatrix(mLowX, visibleX, mLowY, visibleY);
    }

    private float yLabelWidth(YAxis axis, float gap) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        styleText(axis);
        float width = 0f;
        for (float value : axis.getEntries()) {
            width = Math.max(width, mTextPaint.measureText(axis.getValueFormatter().getFormattedValue(value)));
        }
        return width + gap;
    }

    private void styleText(AxisBase axis) {
        mTextPaint.setTypeface(axis.getTypeface());
        mTextPaint.setTextSize(Utils.convertDpToPixel(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
    }

    /** Draws a y axis's grid lines and axis line, or (labels true) its labels beside the content area. */
    private void drawYAxis(Canvas c, YAxis axis, boolean labels) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        if (labels) {
            if (!axis.isDrawLabelsEnabled()) {
                return;
            }
            styleText(axis);
            mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
            float gap = Utils.convertDpToPixel(4f);
            // Labels always sit outside the content area; the axis's label position, which can put
            // them inside the chart in the library, is not read.
            float x = left ? mViewPortHandler.contentLeft() - gap : mViewPortHandler.contentRight() + gap;
            for (float value : axis.getEntries()) {
                float y = toPixelY(value);
                if (mViewPortHandler.isInBoundsY(y)) {
                    c.drawText(axis.getValueFormatter().getFormattedValue(value), x,
                            y - (metrics.ascent + metrics.descent) / 2f, mTextPaint);
                }
            }
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        mLinePaint.setColor(axis.getGridColor());
        // Clearing the path effect means a dashed grid line set on the axis is drawn solid, unlike
        // in the library.
        mLinePaint.setPathEffect(null);
        if (axis.isDrawGridLinesEnabled()) {
            mLinePaint.setStrokeWidth(Utils.convertDpToPixel(axis.getGridLineWidth()));
            for (float value : axis.getEntries()) {
                float y = toPixelY(value);
                if (mViewPortHandler.isInBoundsY(y)) {
                    c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mLinePaint);
                }
            }
        }
        // The axis line uses the grid colour and a fixed 1 dp width here, not the axis's own
        // axis-line colour and width as in the library.
        if (axis.isDrawAxisLineEnabled()) {
            mLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
            float x = left ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mLinePaint);
        }
    }

    private float toPixelY(float value) {
        mPoint[0] = 0f;
        mPoint[1] = value;
        mTransformer.pointValuesToPixel(mPoint);
        return mPoint[1];
    }

    private List<LegendEntry> legendEntries() {
        if (mLegend.getCustom() != null) {
            return Arrays.asList(mLegend.getCustom());
        }
        List<LegendEntry> entries = new ArrayList<>();
        for (IDataSet set : mData.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().isEmpty()) {
                continue;
            }
            boolean line = set instanceof ILineDataSet;
            entries.add(new LegendEntry(set.getLabel(), line ? Legend.LegendForm.LINE : Legend.LegendForm.SQUARE,
                    Float.NaN, Float.NaN, line ? ((ILineDataSet) set).getDashPathEffect() : null, set.getColor()));
        }
        return entries;
    }

    private float formSize(LegendEntry entry) {
        return Utils.convertDpToPixel(Float.isNaN(entry.formSize) ? LEGEND_FORM_SIZE : entry.formSize);
    }

    private float entryWidth(LegendEntry entry) {
        String label = entry.label != null ? entry.label : "";
        return formSize(entry) + Utils.convertDpToPixel(LEGEND_FORM_TO_TEXT) + mTextPaint.measureText(label);
    }

    /** Splits the legend into rows no wider than maxWidth (one row unless word wrap is on). */
    private List<List<LegendEntry>> legendRows(float maxWidth) {
        List<List<LegendEntry>> rows = new ArrayList<>();
        if (!mLegend.isEnabled()) {
            return rows;
        }
        styleLegendText();
        float space = Utils.convertDpToPixel(mLegend.getXEntrySpace());
        List<LegendEntry> row = new ArrayList<>();
        float width = 0f;
        for (LegendEntry entry : legendEntries()) {
            float w = entryWidth(entry);
            if (mLegend.isWordWrapEnabled() && !row.isEmpty() && width + space + w > maxWidth) {
                rows.add(row);
                row = new ArrayList<>();
                width = 0f;
            }
            width += (row.isEmpty() ? 0f : space) + w;
            row.add(entry);
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }
        return rows;
    }

    private void styleLegendText() {
        mTextPaint.setTypeface(mLegend.getTypeface());
        mTextPaint.setTextSize(Utils.convertDpToPixel(mLegend.getTextSize()));
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    private float rowHeight(List<LegendEntry> row) {
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float height = metrics.descent - metrics.ascent;
        for (LegendEntry entry : row) {
            height = Math.max(height, formSize(entry));
        }
        return height;
    }

    private float legendHeight(List<List<LegendEntry>> rows) {
        if (rows.isEmpty()) {
            return 0f;
        }
        float height = 0f;
        for (List<LegendEntry> row : rows) {
            height += rowHeight(row) + Utils.convertDpToPixel(LEGEND_ROW_SPACE);
        }
        return height;
    }

    /** Draws the legend rows at the bottom left: each entry's form (a line or a square), then its label. */
    private void drawLegend(Canvas c) {
        float padding = Utils.convertDpToPixel(PADDING);
        List<List<LegendEntry>> rows = legendRows(getWidth() - 2f * padding);
        if (rows.isEmpty()) {
            return;
        }
        float space = Utils.convertDpToPixel(mLegend.getXEntrySpace());
        float toText = Utils.convertDpToPixel(LEGEND_FORM_TO_TEXT);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // The legend is always placed bottom left, left to right; its alignment and orientation
        // settings, which the library follows, are not read.
        float y = getHeight() - padding - legendHeight(rows);
        for (List<LegendEntry> row : rows) {
            float height = rowHeight(row);
            float centerY = y + height / 2f;
            float x = padding;
            for (LegendEntry entry : row) {
                float size = formSize(entry);
                mFormPaint.setColor(entry.formColor);
                if (entry.form == Legend.LegendForm.LINE) {
                    mFormPaint.setStyle(Paint.Style.STROKE);
                    mFormPaint.setStrokeWidth(Utils.convertDpToPixel(Float.isNaN(entry.formLineWidth) ? 3f : entry.formLineWidth));
                    mFormPaint.setPathEffect(entry.formLineDashEffect);
                    c.drawLine(x, centerY, x + size, centerY, mFormPaint);
                } else {
                    mFormPaint.setStyle(Paint.Style.FILL);
                    mFormPaint.setPathEffect(null);
                    c.drawRect(x, centerY - size / 2f, x + size, centerY + size / 2f, mFormPaint);
                }
                x += size + toText;
                String label = entry.label != null ? entry.label : "";
                c.drawText(label, x, centerY - (metrics.ascent + metrics.descent) / 2f, mTextPaint);
                x += mTextPaint.measureText(label) + space;
            }
            y += height + Utils.convertDpToPixel(LEGEND_ROW_SPACE);
        }
    }
}
