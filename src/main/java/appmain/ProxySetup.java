package appmain;

import com.btr.proxy.search.ProxySearch;
import com.btr.proxy.util.Logger;

import java.net.ProxySelector;

/**
 * Registers the ProxySearch library so that the system proxy configuration
 * is used for network connections.
 */
public class ProxySetup
{

    private static boolean initialized = false;

    /**
     * Configure ProxySearch and {@link java.net.ProxySelector}.
     * 
     * Should be called before any connection is attempted. Only the first call has an effect.
     */
    public static void configureProxySearch()
    {
        // The flag is set before setup, so a failed setup is never retried; this check is not
        // synchronized.
        if( initialized )
            return;
        initialized = true;

        try
        {
            ProxySearch proxySearch = new ProxySearch();
            Logger.setBackend( new ProxyLogBackEnd() );

            proxySearch.addStrategy( ProxySearch.Strategy.OS_DEFAULT );

            // PAC results cache holds up to 32 entries for 5 minutes: 5 * 60 * 1000 = 300000 ms.
            proxySearch.setPacCacheSettings( 32, 5 * 60 * 1000 );

            ProxySelector ps = proxySearch.getProxySelector();

            // Install the found selector, else fall back to the JVM's system proxy support.
            if( ps != null )
            {
                Log.debug( "ProxySearch found proxy selector!" );
                ProxySelector.setDefault( ps );
            }
            else
                System.setProperty( "java.net.useSystemProxies", "true" );
        }
        catch( Throwable t )
        {
            // Don't fail if ProxySearch fails in initialization.
            Log.error( "Failed to load ProxySearch.", t );
        }
    }
}
