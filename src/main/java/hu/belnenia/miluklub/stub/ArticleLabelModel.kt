/*
 * Stores one article label with its text, optional child id and LabelType. Both equals and
 * hashCode use all three fields, so labels with the same values behave as one key in sets and
 * maps.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class ArticleLabelModel {
        var label: String? = null
        var childId: Long? = null
        var labelType: LabelType? = null

        override fun toString(): String {
                return "ArticleLabelModel(label=$label, childId=$childId, labelType=$labelType)"
        }

        override fun equals(other: Any?): Boolean {
                other as ArticleLabelModel
                return label == other.label && childId == other.childId && labelType == other.labelType
        }

        override fun hashCode(): Int {
                return Objects.hash(label, childId, labelType)
        }
}
