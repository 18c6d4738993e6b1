/*
 * Pairs each of seven profile menu entries with a string key in value; every key begins with
 * menu_item_profile_.
 */
package hu.belnenia.miluklub.enums

/**
 * Enum to define profile menu items.
 *
 */
enum class ProfileMenus(val value: String) {
    ACCOUNT("menu_item_profile_account"),
    CHILDREN("menu_item_profile_my_children"),
    COUPONS("menu_item_profile_my_coupons"),
    MESSAGES("menu_item_profile_messages"),
    SHARE("menu_item_profile_share"),
    CONTACT("menu_item_profile_contact"),
    SIGN_OUT("menu_item_profile_sign_out")
}
