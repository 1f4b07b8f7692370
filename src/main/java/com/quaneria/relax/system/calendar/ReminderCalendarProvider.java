/*
 * Public class with no fields or methods; only the implicit constructor exists.
 */
package com.quaneria.relax.system.calendar;

public class ReminderCalendarProvider  {}
