/*
 * Builds a vertical layout around one edit text created in code. It copies the hint and input type
 * from the layout attributes into that edit text and exposes the typed text trimmed.
 */
package com.zenlato.components.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Form field holding its own edit text, which takes android:hint and android:inputType from the
 * layout.
 */
public class EditableTextView extends LinearLayout {

    /**
     * Must stay in ascending order, as obtainStyledAttributes requires.
     */
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType};

    /**
     * Every constructor creates this in setup, so it is never null once the view is built.
     */
    private AppCompatEditText editText;

    public EditableTextView(Context context) {
        super(context);
        // With no attributes, the field gets neither a hint nor an input type.
        setup(context, null);
    }

    public EditableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public EditableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        editText = new AppCompatEditText(context);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            editText.setHint(a.getText(0));
            // Without this check, a layout that omits android:inputType would set the type to 0
            // instead of keeping the edit text's default.
            if (a.hasValue(1)) {
                editText.setInputType(a.getInt(1, 0));
            }
            // The typed array must be recycled once it has been read.
            a.recycle();
        }
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The typed text without leading and trailing spaces, never null.
     */
    public String getText() {
        // For example, "  abc " becomes "abc".
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    public EditText getEditText() {
        return editText;
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }
}
