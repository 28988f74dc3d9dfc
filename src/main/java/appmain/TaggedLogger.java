/*
 * Tags messages with a prefix and appends the accumulated key:value context before handing them to
 * Log. Every logging method first checks the threshold level, dropping messages below it; the
 * default threshold ALL passes everything. addContext only appends and returns this for chaining,
 * and nothing in the class clears the context.
 */
package appmain;

import java.util.Objects;

public class TaggedLogger
{
    private String             prefix;
    private String             context = "";
    private System.Logger.Level level;

    public TaggedLogger() {
        this( "" );
    }

    public TaggedLogger( String prefix ) {
        this( System.Logger.Level.ALL, prefix );
    }

    public TaggedLogger( System.Logger.Level level, String prefix ) {
        setLevel( level );
        // The colon is added here, so new TaggedLogger("net") logs "net: message".
        this.prefix = prefix + ":";
    }

    public void setLevel( System.Logger.Level level ) {
        this.level = Objects.requireNonNull( level );
    }

    public System.Logger.Level getLevel() {
        return level;
    }

    public TaggedLogger addContext( String key, Object value ) {
        // Pairs are separated by spaces: addContext("id", 5).addContext("user", "x") gives "id:5
        // user:x", and a null value appears as "null".
        if (context.length() > 0) {
            context += " ";
        }
        context += key + ":" + value;
        return this;
    }

    private boolean isEnabledFor( System.Logger.Level level ) {
        // System.Logger.Level orders ALL, TRACE, DEBUG, INFO, WARNING, ERROR, OFF, so a WARNING
        // threshold passes WARNING and ERROR and drops INFO, while OFF drops everything.
        return getLevel().compareTo( level ) <= 0;
    }

    public void info( Object message ) {
        if (isEnabledFor( System.Logger.Level.INFO )) {
            Log.info( formatMessage( message.toString() ) );
        }
    }

    public void infof( String pattern, Object... arguments ) {
        if (isEnabledFor( System.Logger.Level.INFO )) {
            // Strips one trailing %n so the text does not end in a line break; for example "done
            // %d%n" with 3 logs "done 3".
            pattern = pattern.endsWith( "%n" )
                    ? pattern.substring( 0, pattern.length() - 2 )
                    : pattern;
            info( String.format( pattern, arguments ) );
        }
    }

    public void warn( Object message ) {
        if (isEnabledFor( System.Logger.Level.WARNING )) {
            Log.warn( formatMessage( message.toString() ) );
        }
    }

    public void error( Object message ) {
        if (isEnabledFor( System.Logger.Level.ERROR )) {
            Log.error( formatMessage( message.toString() ) );
        }
    }

    public void error( Throwable exception ) {
        if (isEnabledFor( System.Logger.Level.ERROR )) {
            // Passes an empty message, so the entry reads as the prefix and context, followed by
            // the stack trace.
            error( "", exception );
        }
    }

    public void error( String message, Throwable exception ) {
        if (isEnabledFor( System.Logger.Level.ERROR )) {
            Log.error( formatMessage( message ), exception );
        }
    }

    public void errorf( Throwable exception, String pattern,
                        Object... arguments ) {
        if (isEnabledFor( System.Logger.Level.ERROR )) {
            pattern = pattern.endsWith( "%n" )
                    ? pattern.substring( 0, pattern.length() - 2 )
                    : pattern;
            error( String.format( pattern, arguments ), exception );
        }
    }

    private String formatMessage( String message ) {
        if (context == null || context.isEmpty()) {
            // With prefix "net:", message "up" and context "id:5", the result is "net: up (id:5)";
            // with no context it is "net: up".
            return prefix + " " + message;
        }
        return prefix + " " + message + " (" + context + ")";
    }
}
