/*
 * Holds a single nullable string, foo, and compares and hashes instances by that field alone.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class RequestMetadataModel(
    var foo: String? = null
) {
    override fun toString(): String = "RequestMetadataModel(foo=$foo)"

    override fun equals(other: Any?): Boolean {
        other as RequestMetadataModel
        return Objects.equals(foo, other.foo)
    }

    override fun hashCode(): Int = Objects.hash(foo)
}
