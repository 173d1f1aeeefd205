/*
 * Extends DatePicker so it also carries a time of day and exposes the combined value as a
 * ZonedDateTime in the system default zone. The date lives in the inherited value property and the
 * time in timeValue. dateTimeValue is derived from both and kept current by listeners, while
 * setDateTimeValue pushes a combined value back into the two parts. The converter shows and parses
 * full date-time text or time-only text depending on type, and the custom skin adds time sliders
 * to the popup.
 */
package com.huawei.mateinfo.agent.gui.control;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Skin;
import javafx.util.StringConverter;

/**
 * A customized date time picker
 *
 */
public final class DateTimePicker extends DatePicker {
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String ONLY_TIME_PATTERN = "HH:mm:ss";
    private static final String CLICK_DAY_METHOD = "selectDayCell";
    public static final int DATE_TIME = 1;
    public static final int ONLY_TIME = 2;
    /**
     * DATE_TIME selects date-time text; any other value is handled as time-only, both for
     * formatting and for parsing.
     */
    private int type;

    private ObjectProperty<LocalTime> timeValue = new SimpleObjectProperty<>();

    private ObjectProperty<ZonedDateTime> dateTimeValue; // will be lazy initialized

    public DateTimePicker(int type) {
        this.type = type;
        setValue(LocalDate.now());
        setTimeValue(LocalTime.now());
        // Creates dateTimeValue now, after the date and time already hold non-null values, because
        // the converter's toString reads the field directly rather than through the accessor.
        dateTimeValueProperty();
        setConverter(new StringConverter<LocalDate>() {
            DateTimeFormatter formatter =
                    DateTimeFormatter.ofPattern(type == DATE_TIME ? DATE_TIME_PATTERN : ONLY_TIME_PATTERN);

            @Override
            public String toString(LocalDate object) {
                // Ignores its argument and formats the combined value, so with ONLY_TIME a time of
                // 9:05:30 is shown as 09:05:30.
                return dateTimeValue.get().format(formatter);
            }

            @Override
            public LocalDate fromString(String string) {
                if (type == DATE_TIME) {
                    // Text that does not match the pattern makes parse throw
                    // DateTimeParseException.
                    LocalDateTime dateTime = LocalDateTime.parse(string, formatter);
                    DateTimePicker.this.setDateTimeValue(ZonedDateTime.of(dateTime, ZoneId.systemDefault()));
                } else {
                    DateTimePicker.this.setTimeValue(LocalTime.parse(string, formatter));
                }
                // The date was set above (or, with ONLY_TIME, is not in the text): keep it.
                return DateTimePicker.this.getValue();
            }
        });
    }

    public int getType() {
        return type;
    }

    protected Skin<?> createDefaultSkin() {
        return new DateTimePickerSkin(this);
    }

    public LocalTime getTimeValue() {
        return timeValue.get();
    }

    public void setTimeValue(LocalTime timeValue) {
        this.timeValue.set(timeValue);
    }

    public ObjectProperty<LocalTime> timeValueProperty() {
        return timeValue;
    }

    public ZonedDateTime getDateTimeValue() {
        return dateTimeValueProperty().get();
    }

    public void setDateTimeValue(ZonedDateTime dateTimeValue) {
        dateTimeValueProperty().set(dateTimeValue);
        setValue(dateTimeValue.toLocalDate());
        setTimeValue(dateTimeValue.toLocalTime());
    }

    public ObjectProperty<ZonedDateTime> dateTimeValueProperty() {
        if (dateTimeValue == null) {
            dateTimeValue = new SimpleObjectProperty(
                    ZonedDateTime.of(LocalDateTime.of(getValue(), timeValue.get()), ZoneId.systemDefault()));
            // Each change of the date or the time rebuilds the combined value in the system
            // default zone.
            timeValue.addListener(event -> dateTimeValue
                    .set(ZonedDateTime.of(LocalDateTime.of(getValue(), timeValue.get()), ZoneId.systemDefault())));
            valueProperty().addListener(event -> dateTimeValue
                    .set(ZonedDateTime.of(LocalDateTime.of(getValue(), timeValue.get()), ZoneId.systemDefault())));
        }
        return dateTimeValue;
    }

    @Override
    public void hide() {
        // keep the popup open when the hide comes from clicking a day cell
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Index 0 is getStackTrace and index 1 is this method, so index 2 is the direct caller.
        if (stackTrace[2].getMethodName().equals(CLICK_DAY_METHOD)) {
            return;
        }
        super.hide();
    }
}
