/*
 * Confirm and new-code requests go to the auth interactor on the executor, and their outcomes come
 * back as events. configureScreen can prefill and auto-submit a code from a validation deep link.
 * Success moves on to the about-you screen, popup or not. Known errors show a message and may
 * clear the input or return to login.
 */
package hu.belnenia.miluklub.presentation.pinentry

import android.os.Handler
import com.google.firebase.analytics.ktx.logEvent
import hu.belnenia.cvframeworklibrary.communication.exception.BadRequestException
import hu.belnenia.cvframeworklibrary.communication.exception.ForbiddenException
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.communication.exception.UnauthorizedException
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.DeepLinkType
import hu.belnenia.miluklub.events.EventEmailCodeConfirmSuccess
import hu.belnenia.miluklub.events.EventNewEmailValidationCodeSuccess
import hu.belnenia.miluklub.exceptions.InvalidCodeException
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.login.LoginActivity
import hu.belnenia.miluklub.presentation.moreaboutyou.MoreAboutYouActivity
import hu.belnenia.miluklub.presentation.moreaboutyou.MoreAboutYouActivityPopup
import org.koin.core.inject

class PinEntryPresenter : BasePresenter(), IPinEntryPresenter {

	private val authInteractor: IAuthInteractor by inject()

	override fun configureScreen() {
		super.configureScreen()

		//region Deep link handling
		authInteractor.arrivedDeepLink?.let { deepLink ->
			if (deepLink.type == DeepLinkType.VALIDATION_CODE) {
				deepLink.restUrl!!.let { input ->
					// The code is the last 4 characters before the first '/'
					val code = input.substringBefore("/").substring(input.substringBefore("/").length - 4)


					if (screen is IPinEntryActivity) {
						(screen as IPinEntryActivity).enterCode(code)
					}

					//region Wait for 750 milliseconds and auto-enter the code
					Handler().postDelayed({
						// Submits through the same path as the confirm button, after the prefilled
						// code is shown.
						onPinEntered(code)
					}, 750)
					//endregion

					//region Clear deep link data
					authInteractor.arrivedDeepLink = null
					// Clearing both stops a later configureScreen from submitting the same code
					// again.
					authInteractor.arrivedDataUri = null
					//endregion
				}
			}
		}
		//endregion
	}

	override fun onPinEntered(code: CharSequence) {
		executor.execute { authInteractor.sendEmailValidationCode(code.toString()) }
	}

	override fun onGetNewCodeClicked() {
		executor.execute { authInteractor.requestNewEmailValidationCode() }
	}

	override fun detachScreen() {
		// Drops an unprocessed deep link, so it is not applied when a screen is attached later.
		if (authInteractor.arrivedDeepLink != null) {
			authInteractor.arrivedDeepLink = null
		}

		super.detachScreen()
	}

	fun onEventMainThread(event: EventEmailCodeConfirmSuccess) {
		firebaseAnalytics.logEvent("validate_registration") {
			param("category", "Registration")
		}

		screen?.navigateWithFinish(if (isPopupRegistrationStarted()) MoreAboutYouActivityPopup::class.java
		else MoreAboutYouActivity::class.java)
	}

	fun onEventMainThread(event: EventNewEmailValidationCodeSuccess) {
		(screen as? IPinEntryActivity)?.showMessage(context.getString(R.string.new_code_sent))
	}

	override fun onEventMainThread(exp: MobileAppException) {
		// handleScreenException runs only while a screen is attached. Base handling is used only
		// when it returns false, so with no screen the exception is dropped.
		if ((screen != null && !handleScreenException(exp))) {
			super.onEventMainThread(exp)
		}
	}

	/**
	 * Returns true when handled here. Unauthorized and forbidden errors return to login, an
	 * invalid code clears the input, and a bad request only shows its message.
	 */
	private fun handleScreenException(exp: MobileAppException) = when (exp) {
		is UnauthorizedException -> {
			(screen as? IPinEntryActivity)?.showMessage(exp.userMessage!!)
			screen?.navigateWithFinish(LoginActivity::class.java)
			true
		}

		is InvalidCodeException -> {
			(screen as? IPinEntryActivity)?.clearInput()
			(screen as? IPinEntryActivity)?.showMessage(exp.userMessage!!)
			true
		}

		is ForbiddenException -> {
			(screen as? IPinEntryActivity)?.showMessage(exp.userMessage!!)
			screen?.navigateWithFinish(LoginActivity::class.java)
			true
		}

		is BadRequestException -> {
			(screen as? IPinEntryActivity)?.showMessage(exp.userMessage!!)
			true
		}

		else -> false
	}
}
