/*
 * Static checks for Android form widgets that return false on failure, so callers can combine
 * results. Most of them mark the widget with the "Required" message or a caller's message. The
 * text checks clear any earlier error first, then on failure set it and, except hasTextRoadCode,
 * focus the field and ask its parent to scroll it into view. isName passes through isValid, which
 * uses hasText for the empty case.
 */
package np.com.softwel.dor_csm;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.regex.Pattern;

public class Validation {

    private static final String REQUIRED_MSG = "Required";


    /**
     * Clears the error when the box is ticked; otherwise it sets "Required" and returns false.
     */
    public static boolean isChecked(CheckBox checkBox) {
        if (checkBox.isChecked()) checkBox.setError(null);
        if(!checkBox.isChecked())
        {
            checkBox.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }

    /**
     * Fails when the trimmed text of the selected item equals invalidValue. It then gives the
     * selected row's TextView an empty error, which shows only the error icon, focuses the spinner
     * and asks its parent to bring it into view.
     */
    public static boolean checkValidSelectedItem(Spinner spinner, String invalidValue) {
        boolean isItemSelected = true;


        if (spinner.getSelectedItem().toString().trim().equals(invalidValue)) {
            isItemSelected = false;
            if (spinner.getSelectedView() != null) {
                ((TextView) spinner.getSelectedView()).setError("");
            }


            spinner.requestFocus();

            spinner.getParent().requestChildFocus(spinner, spinner);

            return isItemSelected;
        }
        return isItemSelected;
    }

    public static boolean getSelectedItemPosition(Spinner spinner) {
        // Position 0 counts as no selection; no error is shown.
        if (spinner.getSelectedItemPosition() == 0) {
            return false;
        } else
            return true;
    }

    public static boolean getCheckedRadioButtonId(RadioGroup radioGroup) {
        // -1 is the value RadioGroup returns when no button is checked.
        if (radioGroup.getCheckedRadioButtonId() == -1) {
            return false;
        } else
            return true;
    }

    /**
     * Behaves like hasText: because of the trim, text made only of spaces counts as empty.
     */
    public static boolean hasDate(EditText editText) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (text.length() == 0) {
            editText.setError(REQUIRED_MSG);
            editText.requestFocus();
            editText.getParent().requestChildFocus(editText, editText);
            return false;
        }

        return true;
    }

    public static boolean hasText(EditText editText) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (text.length() == 0) {
            editText.setError(REQUIRED_MSG);
            editText.requestFocus();
            editText.getParent().requestChildFocus(editText, editText);
            return false;
        }

        return true;
    }

    public static boolean hasTextRoadCode(EditText editText) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        // Passes only when the trimmed text is exactly seven characters; six or eight fail. Unlike
        // hasText, it does not move focus.
        if (text.length() == 0 || (text.length() < 7) || (text.length() > 7)) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }


    private static final String NAME_MSG = "Alphabets Only";
    private static final String NAME_REGEX = "^[a-zA-Z ]+$";

    // call this method when you need to check name validation
    public static boolean isName(EditText editText, boolean required) {
        return isValid(editText, NAME_REGEX, NAME_MSG, required);
    }
    /**
     * When required is false, this always returns true and the pattern is never tested. When
     * required is true, empty text fails through hasText with "Required"; otherwise the whole
     * trimmed text must match. With NAME_REGEX, "abc def" passes and "abc1" fails with "Alphabets
     * Only".
     */
    public static boolean isValid(EditText editText, String regex, String errorMsg, boolean required) {

        String text = editText.getText().toString().trim();

        // clearing the error, if it was previously set by some other values
        editText.setError(null);

        // text required and editText is blank, so return false
        if (required && !hasText(editText)) return false;

        // pattern doesn't match so returning false
        if (required && !Pattern.matches(regex, text)) {
            editText.setError(errorMsg);
            return false;
        }

        return true;
    }
}
