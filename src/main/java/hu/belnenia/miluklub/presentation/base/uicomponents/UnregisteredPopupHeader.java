/*
 * Builds its whole layout in code: a horizontal, vertically centred row holding a title TextView
 * and a close ImageButton. The button's click handler reads onCloseClickListener at click time, so
 * a listener set or replaced after construction takes effect, and a click does nothing while the
 * listener is null.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Header of the popup screens: a title and a close button. Java, so the close listener can be set
 * both as setOnCloseClickListener { … } and as onCloseClickListener = { … }.
 */
public class UnregisteredPopupHeader extends LinearLayout {
    private final TextView title;
    private Function0<Unit> onCloseClickListener;

    /**
     * Delegates with null attrs, so headers created in code and inflated headers build the same
     * children.
     */
    public UnregisteredPopupHeader(Context context) {
        this(context, null);
    }

    public UnregisteredPopupHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 gives the title all the width the close button leaves, so its
        // centred text sits between the left edge and the button.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        ImageButton close = new ImageButton(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Colour 0 is fully transparent, which removes the default button background behind the
        // icon.
        close.setBackgroundColor(0);
        close.setOnClickListener(v -> {
            if (onCloseClickListener != null) {
                onCloseClickListener.invoke();
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        title.setText(text);
    }

    public Function0<Unit> getOnCloseClickListener() {
        return onCloseClickListener;
    }

    public void setOnCloseClickListener(Function0<Unit> onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
    }
}
