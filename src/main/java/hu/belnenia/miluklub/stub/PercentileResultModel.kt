/*
 * An evaluation text together with the percentile tables it was drawn from, compared and hashed on
 * both.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

data class PercentileResultModel(
    var evaluation: String? = null,
    var values: ArrayList<PercentileModel>? = null,
) {
    override fun equals(other: Any?): Boolean {
        other as PercentileResultModel
        return evaluation == other.evaluation && values == other.values
    }

    override fun hashCode(): Int = Objects.hash(evaluation, values)
}
