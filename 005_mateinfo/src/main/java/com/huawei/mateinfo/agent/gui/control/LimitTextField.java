/*
 * Provides a text field that rejects any edit leaving more than a set number of characters, 32 by
 * default.
 */
package com.huawei.mateinfo.agent.gui.control;

import javafx.scene.control.TextField;

/**
 * an extend class of TextField using to limit input length
 *
 */
public class LimitTextField extends TextField {
    private int length;

    public LimitTextField(int length) {
        this.length = length;
    }

    public LimitTextField() {
        this.length = 32;
    }

    @Override
    public void replaceText(int start, int end, String text) {
        String oldValue = getText();
        super.replaceText(start, end, text);
        // The edit is applied first and fully undone if it is too long. With a limit of 32 and 30
        // characters, pasting 5 restores the original 30.
        if (getText().length() > length) {
            setText(oldValue);
        }
    }

    @Override
    public void replaceSelection(String text) {
        String oldValue = getText();
        super.replaceSelection(text);
        if (getText().length() > length) {
            setText(oldValue);
        }
    }
}
