package com.zalmerio.zero2hero.engine.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmerio.zero2hero.manager.FormatHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Time {
    public interface TimeChangeListener {
        /**
         * Оповещение о смене таймстэмпа
         *
         * @param timestamp Обновленный таймстэмп
         */
        void onTimestampChange(final Long timestamp);
    }

    public static String formattedDate(long timestamp) {
        return FormatHelper.fullDateFormatter().format(new Date(timestamp));
    }

    //====================================
    // region Instance
    //====================================

    @JsonIgnore
    private transient List<TimeChangeListener> changeListeners = new ArrayList<>();

    @JsonProperty("timestamp")
    private Long timestamp;

    public Time() {}

    public Time(Date date) {
        timestamp = date.getTime();
    }

    //====================================
    // region Display
    //====================================
    public void updateWithInterval(Long interval) {
        // The timestamp must be set first, because adding to a null Long throws
        // NullPointerException. Listeners receive the updated value, and null entries are skipped.
        timestamp += interval;
        if (changeListeners == null) return;
        for (TimeChangeListener listener : changeListeners) {
            if (listener != null) {
                listener.onTimestampChange(timestamp);
            }
        }
    }

    public Integer daysCount() {
        Calendar calendar = Calendar.getInstance();
        // Number of days in the timestamp's month in the device time zone, e.g. 31 for January.
        calendar.setTime(new Date(timestamp));
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public String currentDayAndMonth() {
        return FormatHelper.dayMonthDateFormatter().format(new Date(timestamp));
    }

    public String currentDay() {
        // Assumes the day-month formatter puts the day first, separated by a dot.
        return currentDayAndMonth().split("\\.")[0];
    }

    public String currentMonth() {
        String[] components = currentDayAndMonth().split("\\.");
        if (components.length == 0) {
            return "";
        }
        // The month is taken as the last dot-separated part.
        return components[components.length - 1];
    }
    // endregion

    // region Accessors
    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Метод для добавления обзервера изменения даты
     * При подключении обзервера он сразу же оповещается с помощью переданного ему колбека
     *
     * @param listener Обзервер изменения даты
     */
    public void addListener(TimeChangeListener listener) {
        // The list is created on demand, so adding a listener always works.
        if (changeListeners == null) {
            changeListeners = new ArrayList<>();
        }
        changeListeners.add(listener);
        listener.onTimestampChange(timestamp); // Первый прогон для отображения актуальной даты
    }

    public void removeListener(TimeChangeListener listener) {
        if (changeListeners == null) return;
        changeListeners.remove(listener);
    }
    // endregion
}
