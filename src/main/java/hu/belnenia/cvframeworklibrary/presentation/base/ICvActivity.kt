package hu.belnenia.cvframeworklibrary.presentation.base

/**
 * An activity of the framework: it builds its content and names its presenter.
 */
interface ICvActivity {
    fun initContent()

    fun getPresenter(): ICvPresenter?
}
