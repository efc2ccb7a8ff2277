/*
 * Builds a titleless dialog around one EditText set up from a TextInputAttribute: single- or
 * multi-line, an optional length cap, starting text and hint. The soft keyboard is asked to show
 * whenever the window does. Any editor action sends the field's text to native code and dismisses
 * the dialog, and the setters change the keyboard's action key and input type on the live field.
 */
package com.veltevio.view.textinput;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A dialog with one text field for the game. When the user finishes with the keyboard's action
 * key, the text goes to the game and the panel closes.
 */
public class TextInputPanel extends Dialog {

    /**
     * The constructor reads these values once; changing them afterwards does not affect a panel
     * that is already built.
     */
    public static class TextInputAttribute {
        public String orignalText;
        public String hintText;
        public int maxLength;
        public boolean isMultiLine;

        public TextInputAttribute(String orignalText, String hintText, int maxLength, boolean isMultiLine) {
            this.orignalText = orignalText;
            this.hintText = hintText;
            this.maxLength = maxLength;
            this.isMultiLine = isMultiLine;
        }
    }

    private final EditText mEditText;

    public TextInputPanel(Context context, TextInputAttribute attr) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        mEditText = new EditText(context);
        mEditText.setSingleLine(!attr.isMultiLine);
        // Zero or a negative length means no cap; a value of 8 limits the field to eight
        // characters.
        if (attr.maxLength > 0) {
            mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(attr.maxLength) });
        }
        mEditText.setText(attr.orignalText);
        mEditText.setHint(attr.hintText);
        // Done is only the default, and setKeyBoardReturnType may replace it.
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                nativeSetInputText(v.getText().toString());
                dismiss();
                return true;
            }
        });
        setContentView(mEditText);
    }

    public void setKeyBoardReturnType(int type) {
        mEditText.setImeOptions(type);
    }

    public int getKeyBoardReturnType() {
        return mEditText.getImeOptions();
    }

    /**
     * The new type replaces the whole input type, including the multi-line flag that setSingleLine
     * chose.
     */
    public void setKeyBoardInputType(int type) {
        mEditText.setInputType(type);
    }

    public static native void nativeSetInputText(String text);
}
