/*
 * Pairs an evaluation text with a list of per-week calculator models; equality compares the list
 * element by element, in order, through WeightCalculatorModel.equals.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class WeightCalculatorResultModel(
        var evaluation: String? = null,
        var calculations: ArrayList<WeightCalculatorModel>? = null
) {
    override fun toString(): String = "WeightCalculatorResultModel(evaluation=$evaluation, calculations=$calculations)"

    override fun equals(other: Any?): Boolean {
        other as WeightCalculatorResultModel
        return Objects.equals(evaluation, other.evaluation) && Objects.equals(calculations, other.calculations)
    }

    override fun hashCode(): Int = Objects.hash(evaluation, calculations)
}
