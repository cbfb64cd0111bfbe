/*
 * Formats each log record as one spreadsheet-style line of date, time and message joined by
 * comma-space, stamped with the moment of formatting rather than the record's own time.
 */
package com.mibevan.vcenter2.server;

import java.sql.Time;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Speadsheet Log Formatting
 *
 */
public class LogFormatter extends Formatter {
	private  static final String SEP = ", ";
	
    private String nl = System.getProperty("line.separator", "\n");

    public String format(final LogRecord logRecord)
    {
        // current date and time, not the record's time
        final Date date = new Date();
        final Time time = new Time(date.getTime());
        
        final String dateStr = String.format("%tD",  date);
        // %tk prints the hour 0-23 without padding, so 9:05:07 appears as "9:05:07" while minutes
        // and seconds always keep two digits.
        final String timeStr = String.format("%tk:%tM:%tS",time , time, time );

        final String message = logRecord.getMessage();

        final StringBuilder retString = new StringBuilder();
        retString.append(dateStr)
                 .append(SEP)
                 .append(timeStr)
                 .append(SEP)
                 .append(message)
                 .append(nl);

        return retString.toString();
    }


}
