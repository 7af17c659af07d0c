package com.sysafen.commonlibrary;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Form field checks; a failing field shows its error on itself.
 */
public class Validation {

    /** True when the field holds non-blank text; otherwise marks the field as required. */
    public static boolean hasText(EditText editText) {
        // The old error is cleared first, so a corrected field loses its mark.
        editText.setError(null);
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError("Required");
            return false;
        }
        return true;
    }

    /** True for a well-formed email address, or for an empty field that is not required. */
    public static boolean isEmailAddress(EditText editText, boolean required) {
        String text = editText.getText().toString().trim();
        // When a required field is blank, hasText has already set "Required", and that error
        // stays.
        if (required && !hasText(editText)) {
            return false;
        }
        editText.setError(null);
        // A blank optional field passes; only text that is present is checked.
        if (text.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            editText.setError("Invalid email address");
            return false;
        }
        return true;
    }
}
