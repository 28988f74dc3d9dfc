/*
 * Routes the ProxySearch library's log output into the application's own Log.
 */
package appmain;

import com.btr.proxy.util.Logger.LogBackEnd;
import com.btr.proxy.util.Logger.LogLevel;

import java.util.Arrays;

/**
 * A Log Delegate to integrate logging provided by ProxySearcher library.
 */
class ProxyLogBackEnd implements LogBackEnd
{
    @Override
    public void log( @SuppressWarnings( "rawtypes" ) Class clz,
                     LogLevel level,
                     String msg,
                     Object... params )
    {
        // Every level is written at debug. The params are appended as a list, not substituted into
        // msg.
        Log.debug( "ProxySearch " + level + ": " + msg + " (" + Arrays.toString( params ) + ")" );
    }

    @Override
    public boolean isLogginEnabled( LogLevel level )
    {
        // Accepts any level declared no later than INFO in LogLevel.
        return level.ordinal() <= LogLevel.INFO.ordinal();
    }
}
