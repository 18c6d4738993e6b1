/*
 * Three constants, NUMBER_0 to NUMBER_2, whose ordinals 0, 1 and 2 match their suffixes.
 */
package hu.belnenia.miluklub.stub

enum class FeedTypeEnum{
    NUMBER_0,
    NUMBER_1,
    NUMBER_2
}
