package com.huawei.mateinfo.agent.gui.control;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.control.PasswordField;

/**
 * an extend class of PasswordField using for password setting
 *
 */
public class LimitPasswordField extends PasswordField {
    private int length;

    public LimitPasswordField(int length) {
        this.length = length;
    }

    public LimitPasswordField() {
        // Without an argument the limit is 32 characters, as for LimitTextField.
        this.length = 32;
    }

    @Override
    public void replaceText(int start, int end, String text) {
        String oldValue = getText();
        if (isNormalCharacter(text) || text.equals("")) {
            super.replaceText(start, end, text);
        } else {
            // Rejected text still replaces the range with nothing, deleting any selected
            // characters.
            super.replaceText(start, end, "");
        }
        // Length is checked after the edit; if the result is too long the whole previous text is
        // restored.
        if (getText().length() > length) {
            setText(oldValue);
        }
    }

    @Override
    public void replaceSelection(String text) {
        String oldValue = getText();
        // Unlike replaceText, rejected text leaves the selection untouched.
        if (isNormalCharacter(text) || text.equals("")) {
            super.replaceSelection(text);
        }
        if (getText().length() > length) {
            setText(oldValue);
        }
    }

    /**
     * Checks whether the text contains a printable ASCII character other than space
     *
     * @param text text to check
     * @return true if at least one character is in the range '!' to '~'
     */
    public static boolean isNormalCharacter(String text) {
        Pattern pattern = Pattern.compile("[!-~]");
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }
}
