package com.huawei.mateinfo.agent.gui.control;

import com.huawei.mateinfo.ipa.common.agent.utils.AgentDateFormatter;

import javafx.scene.control.TableCell;

/**
 * Table cell that shows epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the local time zone.
 *
 * @param <S> row type
 */
public class TimeCell<S> extends TableCell<S, Long> {
    @Override
    protected void updateItem(Long item, boolean empty) {
        // The super call must come first so the cell's item and empty state are set. Clearing the
        // text for empty or null rows keeps reused cells from showing a stale time.
        super.updateItem(item, empty);
        setText(empty || item == null ? null : AgentDateFormatter.defaultFormat(item));
    }
}
