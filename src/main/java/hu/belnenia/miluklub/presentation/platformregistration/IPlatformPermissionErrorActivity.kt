/*
 * Marks the permission-error screen as a base screen with no extra view methods.
 */
package hu.belnenia.miluklub.presentation.platformregistration

import hu.belnenia.miluklub.presentation.base.IBaseScreen

interface IPlatformPermissionErrorActivity : IBaseScreen
