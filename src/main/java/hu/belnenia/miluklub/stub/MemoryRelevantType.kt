/*
 * Marks whether a memory category concerns the EMBRYO or the BABY stage.
 */
package hu.belnenia.miluklub.stub

enum class MemoryRelevantType {
    EMBRYO, 
    BABY
}
