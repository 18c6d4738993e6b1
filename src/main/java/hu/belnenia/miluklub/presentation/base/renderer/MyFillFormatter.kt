/*
 * Carries an optional boundary data set for CustomLineChartRenderer to fill against. The boundary
 * entries are returned only when that set is a LineDataSet, otherwise null, and the standard fill
 * position is always 0.
 */
package hu.belnenia.miluklub.presentation.base.renderer

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class MyFillFormatter(private val boundaryDataSet: ILineDataSet? = null) : IFillFormatter {

    fun getFillLineBoundary(): List<Entry>? {
        return (boundaryDataSet as? LineDataSet)?.values
    }

    override fun getFillLinePosition(dataSet: ILineDataSet, dataProvider: LineDataProvider): Float {
        return 0f
    }

}
