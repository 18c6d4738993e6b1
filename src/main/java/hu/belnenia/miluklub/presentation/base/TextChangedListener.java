package hu.belnenia.miluklub.presentation.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that reports only the text after the change, together with the view it watches.
 * Java, so the overrides may declare their parameters nullable or not.
 */
public abstract class TextChangedListener<T> implements TextWatcher {
    private final T target;

    public TextChangedListener(T target) {
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextChanged(target, s);
    }

    public abstract void onTextChanged(T target, Editable s);
}
