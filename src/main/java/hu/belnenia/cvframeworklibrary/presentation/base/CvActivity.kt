/*
 * Provides the screen side of the presenter contract. Presenters may call the ICvScreen methods
 * from worker threads, and those methods post their work with runOnUiThread. The presenter is
 * attached in onCreate and on each resume, where configureScreen runs, and detached on pause, so
 * it reaches the screen only while the screen is in front. One lazily built overlay serves as the
 * loader, driven directly or by loader events, with a persistent flag that blocks plain hides.
 * Navigation turns key/value pairs into typed Intent extras, and the dialog builders wrap
 * AlertDialog and the date and time pickers.
 */
package hu.belnenia.cvframeworklibrary.presentation.base

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import de.greenrobot.event.EventBus
import hu.belnenia.cvframeworklibrary.communication.event.EventHideLoader
import hu.belnenia.cvframeworklibrary.communication.event.EventShowLoader
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import java.io.Serializable
import java.util.Calendar

/**
 * Base of every screen. Builds its content in onCreate with its presenter already attached; while
 * resumed its presenter is attached (and configured) and the loader follows
 * EventShowLoader/EventHideLoader from the EventBus.
 */
abstract class CvActivity : AppCompatActivity(), ICvScreen, ICvActivity {

    /**
     * Called only from the positive button of showOkDialog; cancelling the dialog calls nothing.
     */
    interface OnOkClickedListener {
        fun onOkClicked()
    }

    /**
     * Receives a modified copy of the starting Calendar, never the caller's instance.
     */
    interface OnDateSelectedListener {
        fun onDateSelected(date: Calendar)
    }

    /**
     * Built on the first showLoader and kept afterwards; hiding only changes its visibility.
     */
    private var loaderView: View? = null
    private var loaderText: TextView? = null
    /**
     * Set by a persistent show and cleared only by a forced hide.
     */
    private var persistentLoader = false
    /**
     * A single instance, so the object registered in onResume is the same one unregistered in
     * onPause.
     */
    private val loaderEventSubscriber = LoaderEventSubscriber()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attached before the content is set up, so results of requests started there are not lost.
        getPresenter()?.attachScreen(this)
        initContent()
    }

    override fun onResume() {
        super.onResume()
        // Registered only while resumed, so loader events posted while this screen is paused do
        // not reach it.
        EventBus.getDefault().register(loaderEventSubscriber)
        // Attached again because onPause detached it; attachScreen skips EventBus registration
        // when already registered, so the first resume after onCreate does not register twice.
        getPresenter()?.let {
            it.attachScreen(this)
            it.configureScreen()
        }
    }

    override fun onPause() {
        // Detached before super.onPause, so the presenter stops getting events and drops its
        // screen reference while this screen is behind another.
        getPresenter()?.detachScreen()
        EventBus.getDefault().unregister(loaderEventSubscriber)
        super.onPause()
    }

    /**
     * Posted with runOnUiThread so presenters may call it from executor threads; on the main
     * thread it runs at once.
     */
    override fun navigate(target: Class<*>, vararg extras: Pair<String, Any?>) = runOnUiThread {
        startActivity(buildIntent(target, extras))
    }

    override fun navigateWithFinish(
        target: Class<*>, firstTransition: Boolean, isStackPop: Boolean, vararg params: Pair<String, Any?>,
        clearTask: Boolean
    ) = runOnUiThread {
        val intent = buildIntent(target, params)
        // NEW_TASK together with CLEAR_TASK removes every activity of the task before target
        // starts.
        if (clearTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
        // The override follows startActivity and finish. false gives no animation, isStackPop
        // slides in from the left, and true without isStackPop keeps the system default.
        if (!firstTransition) overridePendingTransition(0, 0)
        else if (isStackPop) overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    override fun navigateWithClearStack(target: Class<*>, vararg extras: Pair<String, Any?>) = runOnUiThread {
        startActivity(buildIntent(target, extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    /** Puts each value with its own type; texts as String and enum constants by name. */
    private fun buildIntent(target: Class<*>, extras: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(this, target)
        for ((key, value) in extras) {
            // Order matters: boxed numbers, String and enums are also Serializable, and a Bundle
            // is Parcelable, so the specific branches must come first. An enum constant A arrives
            // as the String "A".
            when (value) {
                // The cast picks the String overload, so the target reads null from
                // getStringExtra.
                null -> intent.putExtra(key, null as String?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Short -> intent.putExtra(key, value)
                is Byte -> intent.putExtra(key, value)
                is Char -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value.toString())
                is Enum<*> -> intent.putExtra(key, value.name)
                is Bundle -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Extra $key cannot be put into an Intent: ${value.javaClass}")
            }
        }
        return intent
    }

    /**
     * recreate rebuilds the activity, so onPause detaches the presenter and onCreate attaches it
     * again.
     */
    override fun restart() = runOnUiThread { recreate() }

    override fun showLoader(title: String?, message: String?, persistent: Boolean) = runOnUiThread {
        // A non-persistent show never clears an earlier persistent flag.
        if (persistent) persistentLoader = true
        val loader = loaderView ?: createLoader().also { loaderView = it }
        // Title "Saving" with a null message gives "Saving"; if both are null the text is empty
        // and its view is hidden.
        val text = listOfNotNull(title, message).joinToString("\n")
        loaderText?.text = text
        loaderText?.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        loader.visibility = View.VISIBLE
        // Moves the overlay to the end of the content's children, above views added after it.
        loader.bringToFront()
    }

    override fun hideLoader(force: Boolean) = runOnUiThread {
        // Leaves only the posted block; a persistent loader stays shown.
        if (persistentLoader && !force) return@runOnUiThread
        persistentLoader = false
        loaderView?.visibility = View.GONE
    }

    /** A dimmed overlay over the content with a spinner; it swallows touches while shown. */
    private fun createLoader(): View {
        val text = TextView(this).apply { gravity = Gravity.CENTER }
        loaderText = text
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(ProgressBar(this@CvActivity))
            addView(text)
        }
        return FrameLayout(this).apply {
            // Alpha 100 of 255, roughly 39 percent black.
            setBackgroundColor(Color.argb(100, 0, 0, 0))
            // Clickable, so touches stop at the overlay and never reach the form below it.
            isClickable = true
            // A high Z keeps it drawn above children that have elevation, which the child order
            // alone would not.
            translationZ = 1000f
            addView(column, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            // Added to the content frame with full size, so it covers whatever layout initContent
            // set.
            this@CvActivity.findViewById<ViewGroup>(android.R.id.content).addView(
                this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
    }

    override fun showMessage(message: String, duration: Int) = runOnUiThread {
        // Toast has only two lengths: the default 2000 gives LENGTH_SHORT, and 3500 or more gives
        // LENGTH_LONG.
        Toast.makeText(this, message, if (duration >= 3500) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    override fun showOkDialog(
        message: String?, title: String?, buttonText: String?, cancelable: Boolean, listener: OnOkClickedListener?
    ) = runOnUiThread {
        // A null buttonText falls back to the platform's OK string.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(buttonText ?: getString(android.R.string.ok)) { _, _ -> listener?.onOkClicked() }
            .show()
    }

    override fun buildDialog(
        view: View?, title: String?, message: String?, description: String?, single: Pair<(Int) -> Unit, List<String>>?
    ): AlertDialog {
        val builder = AlertDialog.Builder(this).setView(view)
        // Nulls are dropped and the rest are joined by a blank line; message "A" with description
        // "B" gives A, an empty line, then B.
        val text = listOfNotNull(message, description).joinToString("\n\n")
        // When both title and single are given, message and description are not shown.
        if (single != null) {
            // A dialog shows either a message or a list, so the text becomes the title here.
            builder.setTitle(title ?: text)
            // The chosen position, starting at 0, is passed to the function.
            builder.setItems(single.second.toTypedArray()) { _, which -> single.first(which) }
        } else {
            builder.setTitle(title)
            // An empty text sets no message, so the dialog has no empty message area.
            if (text.isNotEmpty()) builder.setMessage(text)
        }
        return builder.create()
    }

    /**
     * Opens on date, limited by maxDate and minDate. With isDateTime a time picker follows, and the
     * listener gets the date with that time.
     */
    fun buildDefaultDatePickerDialog(
        date: Calendar, maxDate: Calendar?, minDate: Calendar?, isDateTime: Boolean, listener: OnDateSelectedListener
    ): DatePickerDialog {
        val dialog = DatePickerDialog(this, { _, year, month, dayOfMonth ->
            val selected = date.clone() as Calendar
            // Cloning keeps the caller's Calendar unchanged and carries its time of day into the
            // result; the month is 0-based, as in Calendar.
            selected.set(year, month, dayOfMonth)
            // The time picker starts from the time of the original date.
            if (isDateTime) buildDefaultTimePickerDialog(selected, listener).show()
            else listener.onDateSelected(selected)
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        // Limits are instants in milliseconds; a null leaves that side open.
        maxDate?.let { dialog.datePicker.maxDate = it.timeInMillis }
        minDate?.let { dialog.datePicker.minDate = it.timeInMillis }
        return dialog
    }

    /**
     * Uses 24-hour mode when the device setting asks for it.
     */
    fun buildDefaultTimePickerDialog(date: Calendar, listener: OnDateSelectedListener): TimePickerDialog =
        TimePickerDialog(this, { _, hourOfDay, minute ->
            val selected = date.clone() as Calendar
            // Seconds and milliseconds stay as they were in date.
            selected.set(Calendar.HOUR_OF_DAY, hourOfDay)
            selected.set(Calendar.MINUTE, minute)
            listener.onDateSelected(selected)
        }, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), DateFormat.is24HourFormat(this))

    fun hideKeyboardAndRemoveFocusFrom(view: View) {
        // The keyboard is hidden first, while the view still holds focus.
        ViewHelper.hideKeyboardOn(view)
        view.clearFocus()
    }

    override fun hideSoftKeyboard() {
        // With nothing focused, the window's decor view is used instead.
        ViewHelper.hideKeyboardOn(currentFocus ?: window.decorView)
    }

    override fun getLanguageString(resId: Int): String = getString(resId)

    /** EventBus finds onEvent methods by reflection, so they sit on this small public class. */
    inner class LoaderEventSubscriber {
        // Called on the main thread by EventBus; shows a non-persistent loader without text.
        fun onEventMainThread(event: EventShowLoader) = showLoader()

        // A plain hide, so a persistent loader stays up.
        fun onEventMainThread(event: EventHideLoader) = hideLoader()
    }
}
