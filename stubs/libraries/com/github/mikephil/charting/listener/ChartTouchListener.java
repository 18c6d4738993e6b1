// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): turns touches on a chart into dragging (moves the visible window) and two-finger
// pinching (zooms; both axes with pinch zoom on, x only otherwise), and reports them to the chart's
// OnChartGestureListener.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.BarLineChartBase;

public class ChartTouchListener implements View.OnTouchListener {

    /**
     * This enum has fewer gestures than MPAndroidChart's, which also has X_ZOOM, Y_ZOOM, ROTATE,
     * DOUBLE_TAP, LONG_PRESS and FLING.
     */
    public enum ChartGesture { NONE, DRAG, PINCH_ZOOM, SINGLE_TAP }

    private final BarLineChartBase<?> mChart;
    private final float mTouchSlop;
    private ChartGesture mLastGesture = ChartGesture.NONE;
    private float mStartX;
    private float mStartY;
    private float mLastX;
    private float mLastY;
    private float mLastSpacing;
    private boolean mMoved;

    public ChartTouchListener(BarLineChartBase<?> chart) {
        mChart = chart;
        mTouchSlop = ViewConfiguration.get(chart.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        OnChartGestureListener listener = mChart.getOnChartGestureListener();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = mLastX = e.getX();
                mStartY = mLastY = e.getY();
                mMoved = false;
                mLastGesture = ChartGesture.NONE;
                if (listener != null) {
                    listener.onChartGestureStart(e, mLastGesture);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (e.getPointerCount() == 2) {
                    mLastSpacing = spacing(e);
                    mMoved = true;
                    // Two fingers always start a pinch here; MPAndroidChart, with pinch zoom off,
                    // picks x-only or y-only zoom from the fingers' direction.
                    mLastGesture = ChartGesture.PINCH_ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastGesture == ChartGesture.PINCH_ZOOM && e.getPointerCount() >= 2) {
                    float spacing = spacing(e);
                    if (mLastSpacing > 0f && spacing > 0f) {
                        float scale = spacing / mLastSpacing;
                        float scaleY = mChart.isPinchZoomEnabled() ? scale : 1f;
                        mChart.zoomToCenter(scale, scaleY);
                        if (listener != null) {
                            listener.onChartScale(e, scale, scaleY);
                        }
                    }
                    mLastSpacing = spacing;
                } else {
                    if (!mMoved && Math.hypot(e.getX() - mStartX, e.getY() - mStartY) > mTouchSlop) {
                        mMoved = true;
                        mLastGesture = ChartGesture.DRAG;
                    }
                    if (mLastGesture == ChartGesture.DRAG) {
                        float dX = e.getX() - mLastX;
                        float dY = e.getY() - mLastY;
                        mChart.dragBy(dX, dY);
                        if (listener != null) {
                            listener.onChartTranslate(e, dX, dY);
                        }
                    }
                }
                mLastX = e.getX();
                mLastY = e.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Dragging goes on with the finger that stays down.
                int remaining = e.getActionIndex() == 0 ? 1 : 0;
                mLastX = e.getX(remaining);
                mLastY = e.getY(remaining);
                if (e.getPointerCount() == 2) {
                    mLastGesture = ChartGesture.DRAG;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap is an up with no move past the touch slop; MPAndroidChart finds taps with
                // a GestureDetector, and a tap there also highlights the touched value.
                if (!mMoved) {
                    mLastGesture = ChartGesture.SINGLE_TAP;
                    if (listener != null) {
                        listener.onChartSingleTapped(e);
                    }
                }
                if (listener != null) {
                    listener.onChartGestureEnd(e, mLastGesture);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onChartGestureEnd(e, mLastGesture);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static float spacing(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }
}
