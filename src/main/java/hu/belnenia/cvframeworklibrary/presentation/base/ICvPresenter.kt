package hu.belnenia.cvframeworklibrary.presentation.base

/**
 * What a screen calls on its presenter: attach when the screen comes to the front, configure it on
 * every resume, detach when it leaves the front.
 */
interface ICvPresenter {
    fun attachScreen(screen: ICvScreen)

    fun configureScreen()

    fun detachScreen()
}
