/*
 * Formats java.util.logging records as one line each: date and time, the first four letters of the
 * level name, the id of the thread calling format, and the message, followed by the stack trace of
 * any attached throwable. The MessageFormat, Date and argument array are shared fields reused on
 * every call, which is why format is synchronized.
 */
package appmain;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class LogFormatter extends Formatter
{
    /**
     * Renders as month/day/two-digit year, then 24-hour hours:minutes:seconds.
     */
    private final MessageFormat dateFormat = new MessageFormat("{0,date,MM/dd/yy} {0,time,HH:mm:ss}");
    private final Date          date       = new Date();
    private final Object[]      dateArgs   = { date };
    private final String        lineSeparator;

{
    lineSeparator = System.getProperty("line.separator");
}

    @Override
    public synchronized String format(final LogRecord record) {
        StringBuilder builder = new StringBuilder();
        // Updates the shared Date in place; dateArgs holds that same object, so the MessageFormat
        // sees this record's time.
        date.setTime(record.getMillis());
        StringBuffer sbuf = new StringBuffer();
        dateFormat.format(dateArgs, sbuf, null);
        builder.append(sbuf);

        builder.append(" ");
        String message = formatMessage(record);
        // Keeps characters 0 to 3 of the level name, so INFO stays INFO, WARNING becomes WARN and
        // SEVERE becomes SEVE.
        builder.append(record.getLevel().getName(), 0, 4);
        // Pads the id to four digits, so thread id 7 gives " T0007".
        builder.append(String.format(" T%04d", Thread.currentThread().getId()));
        builder.append(": ");
        builder.append(message);
        builder.append(lineSeparator);
        try {
            String throwing = stackTraceToString(record.getThrown());
            if (throwing != null) {
                builder.append(throwing);
            }
        }
        catch (Throwable exc) {
            try {
                String throwing = stackTraceToString(exc);
                builder.append("Logging error:");
                builder.append(lineSeparator);
                builder.append(throwing);
            }
            catch (Throwable exc2) {
                builder.append("Logging error: unknown");
                builder.append(lineSeparator);
            }
        }
        return builder.toString();
    }

    private String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        StringWriter string_writer = new StringWriter();
            try (
                    PrintWriter write_writer = new PrintWriter(string_writer);)
            {
            throwable.printStackTrace(write_writer);
            }
        return string_writer.toString();
    }
}
