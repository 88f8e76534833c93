package com.zenlato.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Brazilian phone mask: "(99) 9999-9999" for 10 digits and "(99) 99999-9999" for 11.
 */
public final class Mask {

    /**
     * Most digits a phone can have (DDD + 9 digits).
     */
    private static final int MAX_DIGITS = 11;

    private Mask() {
    }

    /**
     * Watcher that rewrites the field with the mask as the user types. Only digits are kept, at
     * most 11, and a partial number is masked as far as it goes: "(1", "(11) 9", "(11) 9876-5",
     * "(11) 98765-4321".
     */
    public static TextWatcher insert(final EditText editText) {
        return new TextWatcher() {
            // true while this watcher sets the text, so the change it makes is not masked again
            private boolean isUpdating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isUpdating) {
                    return;
                }
                String current = s.toString();
                String masked = format(current);
                if (!masked.equals(current)) {
                    isUpdating = true;
                    try {
                        editText.setText(masked);
                        editText.setSelection(editText.getText().length());
                    } finally {
                        isUpdating = false;
                    }
                }
            }
        };
    }

    /**
     * Only the digits of the text, "" for null.
     */
    private static String unmask(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    /**
     * The digits of the text (at most 11) with the phone mask.
     */
    private static String format(String text) {
        String digits = unmask(text);
        if (digits.length() > MAX_DIGITS) {
            digits = digits.substring(0, MAX_DIGITS);
        }
        int length = digits.length();
        if (length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder("(");
        if (length <= 2) {
            return sb.append(digits).toString();
        }
        sb.append(digits, 0, 2).append(") ");
        // 11 digits: 5 before the hyphen, otherwise 4
        int split = length == MAX_DIGITS ? 7 : 6;
        if (length <= split) {
            return sb.append(digits, 2, length).toString();
        }
        return sb.append(digits, 2, split).append('-').append(digits, split, length).toString();
    }
}
