/*
 * Pairs each of five account menu entries with a string key in value, all sharing the
 * menu_item_profile_account_ prefix.
 */
package hu.belnenia.miluklub.enums

/**
 * Enum to define profile account menu items.
 *
 */
enum class ProfileAccountMenus(val value: String) {
    EDIT("menu_item_profile_account_edit"),
    MODIFY_PASSWORD("menu_item_profile_account_modify_password"),
    REMOVE_DATA("menu_item_profile_account_remove_data"),
    DOWNLOAD_DATA("menu_item_profile_account_download_data"),
    ACADEMY("menu_item_profile_account_academy")
}
