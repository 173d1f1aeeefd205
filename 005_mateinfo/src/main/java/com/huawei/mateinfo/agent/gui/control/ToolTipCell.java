/*
 * Shows a string in a table cell with a tooltip holding the full text; when built with inLine
 * true, multi-line text is cut to its first line plus an ellipsis.
 */
package com.huawei.mateinfo.agent.gui.control;

import javafx.scene.control.TableCell;
import javafx.scene.control.Tooltip;

import org.apache.commons.lang3.StringUtils;

/**
 * A controller used to customize Text and Tooltip in Table Column
 */
public class ToolTipCell<T> extends TableCell<T, String> {
    private boolean inLine = false;

    public ToolTipCell() {

    }

    public ToolTipCell(boolean inLine) {
        this.inLine = inLine;
    }

    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        if (!empty && !StringUtils.isEmpty(item)) {
            String text = item;
            // For example, a value of abc, a newline, then def shows as abc... while the tooltip
            // keeps both lines.
            if (item.contains("\n") && inLine) {
                text = item.substring(0, item.indexOf("\n")) + "...";
            }
            setText(text);
            setTooltip(new Tooltip(item));
            return;
        }
        setText(null);
    }
}
