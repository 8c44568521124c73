/*
 * An EditText that accepts digits only, caps its text at four characters, and calls the listener
 * each time the text reaches exactly four.
 */
package com.q1.sdk.window.widgets.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A field for a four-digit code; once four digits are typed the listener gets them.
 */
public class VerificationCodeView extends EditText {

    private static final int CODE_LENGTH = 4;
    private OnCodeFinishListener onCodeFinishListener;

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter drops input past four characters, so the text never grows beyond the
        // length the watcher checks for.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            // TextWatcher requires both empty methods; only afterTextChanged does anything.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change that leaves four characters, so deleting a digit and
                // typing another reports again; while no listener is set, nothing is reported.
                if (s.length() == CODE_LENGTH && onCodeFinishListener != null) {
                    onCodeFinishListener.onComplete(s.toString());
                }
            }
        });
    }

    /**
     * Can be set at any time; passing null stops the reports.
     */
    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.onCodeFinishListener = listener;
    }

    public interface OnCodeFinishListener {
        void onComplete(String content);
    }
}
