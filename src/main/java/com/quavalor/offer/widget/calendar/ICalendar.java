/*
 * Single call asking an implementer to display its calendar.
 */
package com.quavalor.offer.widget.calendar;

public interface ICalendar {
    public void showCalendar();
}
