/*
 * The polymorphic base for product content blocks. Jackson writes a type name into each block's
 * JSON and reads it back to choose which of the five listed subclasses to build. The base holds no
 * state, so equality and hashing at this level are fixed values, and subclasses such as
 * HeaderBlockModel add their own fields on top of them.
 */
package hu.belnenia.miluklub.stub

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * The backslash stops Kotlin string templating, so the JSON property is literally named $type.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    property = "\$type",
)
/**
 * Each name here must match the $type value in the JSON for that subclass to be chosen.
 */
@JsonSubTypes(
    JsonSubTypes.Type(value = EmbeddedBlockModel::class, name = "EmbeddedBlockModel"),
    JsonSubTypes.Type(value = TextBlockModel::class, name = "TextBlockModel"),
    JsonSubTypes.Type(value = HeaderBlockModel::class, name = "HeaderBlockModel"),
    JsonSubTypes.Type(value = ImageWithTextBlockModel::class, name = "ImageWithTextBlockModel"),
    JsonSubTypes.Type(value = ImageBlockModel::class, name = "ImageBlockModel"),
)
open class ProductBlockModel {
    // The base block has no state, so any two blocks are equal at this level
    override fun equals(other: Any?): Boolean {
        other as ProductBlockModel
        return true
    }

    /**
     * A constant hash keeps hashing consistent with equals, which treats every block as equal.
     */
    override fun hashCode(): Int = 1

    /**
     * Data class subclasses generate their own toString from their fields.
     */
    override fun toString(): String = "ProductBlockModel()"
}
