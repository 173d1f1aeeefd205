/*
 * Extends the standard date picker skin so its popup also offers hour, minute and second sliders
 * bound to the picker's time value. The popup is built on the first getPopupContent call from the
 * default calendar content, which is emptied first for time-only pickers. The slider rows, a
 * separator and an OK button are then added, and later calls only move the sliders to the current
 * time. Moving a slider writes the changed field into the picker's time, which updates its
 * combined date-time value. OK writes the formatted text into the editor and closes the popup.
 */
package com.huawei.mateinfo.agent.gui.control;

import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.sun.javafx.scene.control.DatePickerContent;

import java.time.LocalTime;
import java.util.Locale;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Slider;
import javafx.scene.control.skin.DatePickerSkin;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Skin for time picker
 *
 */
public class DateTimePickerSkin extends DatePickerSkin {
    private static final Logger LOGGER = LoggerFactory.getLogger(DateTimePickerSkin.class);

    private DateTimePicker datePicker;

    private DatePickerContent popupContent;

    /**
     * Created in getPopupContent; they stay null until the popup is first requested.
     */
    private Slider hours, minutes, seconds;

    public DateTimePickerSkin(DateTimePicker datePicker) {
        super(datePicker);
        this.datePicker = datePicker;
    }

    @Override
    public Node getPopupContent() {
        if (popupContent == null) {
            popupContent = (DatePickerContent) super.getPopupContent();
            hours = new Slider(0, 23, datePicker.getTimeValue() != null ? datePicker.getTimeValue().getHour() : 0);
            // The initial label shows the number unpadded, for example 5, or nothing when no time
            // is set. After the first slider move it is rewritten as two digits, 05.
            Label hoursValue = new Label(ResourceHelper.getString("schedule.time.hours") + (
                    datePicker.getTimeValue() != null ? datePicker.getTimeValue().getHour() : "") + " ");
            minutes = new Slider(0, 59, datePicker.getTimeValue() != null ? datePicker.getTimeValue().getMinute() : 0);
            Label minutesValue =
                    new Label(ResourceHelper.getString("schedule.time.minutes") + (datePicker.getTimeValue() != null ?
                            datePicker.getTimeValue().getMinute() : "") + " ");
            seconds = new Slider(0, 59, datePicker.getTimeValue() != null ? datePicker.getTimeValue().getSecond() : 0);
            Label secondsValue =
                    new Label(ResourceHelper.getString("schedule.time.seconds") + (datePicker.getTimeValue() != null ?
                            datePicker.getTimeValue().getSecond() : "") + " ");
            if (datePicker.getType() == DateTimePicker.ONLY_TIME) {
                // Removes the calendar so that only the time controls are shown.
                popupContent.getChildren().clear();
            }
            VBox vBoxTimeSliders = new VBox(new HBox(hoursValue, hours), new HBox(minutesValue, minutes),
                    new HBox(secondsValue, seconds));
            vBoxTimeSliders.setId("vBoxTimeSliders");
            popupContent.getChildren().add(vBoxTimeSliders);
            hours.valueProperty().addListener((observable, oldValue, newValue) -> {
                // Slider values are doubles and intValue truncates, so a slider at 14.8 sets hour
                // 14.
                datePicker.setTimeValue(currentOrSliderTime().withHour(newValue.intValue()));
                hoursValue.setText(ResourceHelper.getString("schedule.time.hours") + String
                        .format(Locale.ROOT, "%02d", datePicker.getTimeValue().getHour()) + " ");
            });
            minutes.valueProperty().addListener((observable, oldValue, newValue) -> {
                datePicker.setTimeValue(currentOrSliderTime().withMinute(newValue.intValue()));
                minutesValue.setText(ResourceHelper.getString("schedule.time.minutes") + String
                        .format(Locale.ROOT, "%02d", datePicker.getTimeValue().getMinute()) + " ");
            });
            seconds.valueProperty().addListener((observable, oldValue, newValue) -> {
                datePicker.setTimeValue(currentOrSliderTime().withSecond(newValue.intValue()));
                secondsValue.setText(ResourceHelper.getString("schedule.time.seconds") + String
                        .format(Locale.ROOT, "%02d", datePicker.getTimeValue().getSecond()) + " ");
            });

            popupContent.getChildren().add(new Separator());
            initButton();
        } else {
            // Moving a slider to a different value fires its listener, so the label is refreshed
            // too; setting the same value fires nothing.
            hours.setValue(datePicker.getTimeValue().getHour());
            minutes.setValue(datePicker.getTimeValue().getMinute());
            seconds.setValue(datePicker.getTimeValue().getSecond());
        }
        return popupContent;
    }

    private LocalTime currentOrSliderTime() {
        // Falls back to the slider positions when the picker has no time yet, so a listener can
        // still replace a single field.
        return datePicker.getTimeValue() != null ? datePicker.getTimeValue()
                : LocalTime.of((int) hours.getValue(), (int) minutes.getValue(), (int) seconds.getValue());
    }

    private void initButton() {
        BorderPane borderPane = new BorderPane();
        borderPane.setId("timePickerBtns");
        popupContent.getChildren().add(borderPane);
        Button btnConfirm = new Button(ResourceHelper.getString("common.button.ok"));
        btnConfirm.getStyleClass().add("primaryBtn");
        borderPane.setRight(btnConfirm);
        // The click reaches hide through simulateMousePressed rather than a day cell, so hide's
        // stack check lets this close the popup.
        btnConfirm.setOnMouseClicked(event -> simulateMousePressed());
    }

    private void simulateMousePressed() {
        // The converter ignores the date passed in and formats the combined date-time value.
        getEditor().setText(getConverter().toString(datePicker.getValue()));
        datePicker.hide();
    }
}
