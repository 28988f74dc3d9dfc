package appmain;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BrowserLauncher
{
    /**
     * Candidate Linux browser commands; no method shown here reads this list.
     */
    static final String[] linuxBrowserCommands = new String[] { "google-chrome", "firefox", "opera", "konqueror", "epiphany", "seamonkey", "galeon", "kazehakase", "mozilla" };

    /**
     * Browser to launch info (Windows registry command, or Mac app name); null until the first
     * lookup fills it.
     */
    static Map< Browser, String > cachedBrowsers;

    static Browser preferredBrowser = Browser.DEFAULT;

    /** Whether polling for available browsers is active. */
    static boolean pollingActive = false;

    /** Holds the set of available browsers as last found by polling. */
    static final PropertyValue browserSetting = new PropertyValue( "browsers", null );

    private static final Runnable pollingTask = new BrowserPollingTask();

    /**
     * Use by {@link #wasRecentlyOpened(String)} to track and ignore duplicate calls.
     */
    private static final HashMap< String, Long > recentlyOpenedUrls = new HashMap<>();

    /** Tokens to replace in URLs, keys are tokens, values are providers for values. */
    private static final Map< String, SupplierSource< String > > urlTokens = new ConcurrentHashMap<>();

    /**
     * Map of custom protocol handlers, keyed by protocol name.
     */
    private static final Map< String, Callback< String > > customProtocolHandlers = new ConcurrentHashMap<>();

    /**
     * Returns a list of currently available browsers, if any.  On Windows we are limited to
     * Chrome, Firefox, Edge, and IE.
     * 
     * @return See above.
     * @throws IOException On error reading the registry.
     */
    public static List< Browser > getAvailableBrowsers() throws IOException
    {
        return findAvailableBrowsers( false );
    }

    /**
     * Returns a list of currently available browsers, if any, or null on platforms other than
     * Windows and Mac.  On Windows we are limited to Chrome, Firefox, Edge, and IE.
     * 
     * @param forceRecheck If true, ignore any cached values and look up for ourselves.
     * @return See above.
     * @throws IOException On error reading the registry.
     */
    static List< Browser > findAvailableBrowsers( boolean forceRecheck )
            throws IOException
    {
        if( OperatingSystem.isWindows() )
        {
            return findWindowsBrowsers( forceRecheck );
        }
        else if( OperatingSystem.isMac() )
        {
            return findMacBrowsers( forceRecheck );
        }
        // Null means the platform is not supported, which is different from an empty list.
        return null;
    }

    /**
     * Mac OSX impl for {@link #getAvailableBrowsers()}.
     * 
     * @param forceRecheck If true, ignore any cached values and look up for ourselves.
     * @return See above.
     * @throws IOException On error running the lookup.
     */
    private static List< Browser > findMacBrowsers( boolean forceRecheck ) throws IOException
    {
        String OS_X_SAFARI_BUNDLE_ID = "Safari";
        String OS_X_FIREFOX_BUNDLE_ID = "Firefox";
        String OS_X_CHROME_BUNDLE_ID = "Google Chrome";

        Map< Browser, String > browsers;

        // One cache serves both Mac and Windows lookups; forceRecheck rebuilds it, as the polling
        // task does.
        if( cachedBrowsers == null || forceRecheck )
        {
            browsers = new HashMap<>();
            try
            {

                addBrowserIfInstalled( browsers, OS_X_SAFARI_BUNDLE_ID, Browser.SAFARI );
                addBrowserIfInstalled( browsers, OS_X_FIREFOX_BUNDLE_ID, Browser.FIREFOX );
                addBrowserIfInstalled( browsers, OS_X_CHROME_BUNDLE_ID, Browser.CHROME );
            }
            finally
            {
                // Always cache what we have, even if the lookup failed part way.
                cachedBrowsers = browsers;
            }
        }
        else
        {
            browsers = cachedBrowsers;
        }
        // A copy of the key set, so callers cannot change the cache; order follows the HashMap.
        return new ArrayList<>( browsers.keySet() );
    }

    private static void addBrowserIfInstalled( Map< Browser, String > browsers, String appId, Browser browser )
            throws IOException
    {
        // Only add the browser when the application id can be resolved on this machine.
        String result = queryMacAppId( appId );
        if( result != null )
        {
            browsers.put( browser, appId );
        }
    }

    private static String queryMacAppId( String applicationName ) throws IOException
    {
        // The name is quoted inside an AppleScript expression, so a name with a double quote would
        // break the script.
        String[] cmd = new String[] { "osascript", "-e", "id of application \"" + applicationName + "\"" };
        Process p = Runtime.getRuntime().exec( cmd );
        String s;
        try( BufferedReader r = new BufferedReader( new InputStreamReader( p.getInputStream() ) ) )
        {
            s = r.readLine();
        }
        finally
        {
            p.getErrorStream().close();
            p.getOutputStream().close();
        }
        if( s == null )
        {
            return null;
        }
        s = s.trim();
        // osascript output mentioning "error" means the app id could not be resolved.
        if( s.length() == 0 || s.contains( "error" ) )
        {
            // not installed OR no bundle id. 
            return null;
        }
        return s;
    }

    /**
     * Windows impl for {@link #getAvailableBrowsers()}.
     * 
     * @param forceRecheck If true, ignore any cached values and look up for ourselves.
     * @return See above.
     * @throws IOException On error reading the registry.
     */
    private static List< Browser > findWindowsBrowsers( boolean forceRecheck ) throws IOException
    {
        Map< Browser, String > browsers;

        if( cachedBrowsers == null || forceRecheck )
        {
            browsers = new HashMap<>();
            try
            {
                List< String > keys = RegistryReader.listValueNames( "HKEY_LOCAL_MACHINE\\",
                        "SOFTWARE\\Clients\\StartMenuInternet" );
                // Debug logging only on non-forced lookups, so the 2-second poll does not flood
                // the log.
                if( !forceRecheck )
                {
                    Log.debug( "Found browsers subkeys in StartMenuInternet: " + keys );
                }
                for( String key : keys )
                {
                    String cmd = RegistryReader.queryValue( "HKEY_LOCAL_MACHINE\\",
                            "SOFTWARE\\Clients\\StartMenuInternet\\" + key + "\\shell\\open\\command",
                            null );

                    // Registry subkeys match by lowercase prefix, except Edge, which matches
                    // anywhere in the name; a later key for the same browser overwrites the
                    // earlier command.
                    if( key.toLowerCase().startsWith( "firefox" ) )
                    {
                        browsers.put( Browser.FIREFOX, cmd );
                    }
                    else if( key.toLowerCase().startsWith( "google" ) )
                    {
                        browsers.put( Browser.CHROME, cmd );
                    }
                    else if( key.toLowerCase().startsWith( "iexplore" ) )
                    {
                        browsers.put( Browser.IE, cmd );
                    }
                    else if( key.toLowerCase().contains( "edge" ) )
                    {
                        browsers.put( Browser.EDGE, cmd );
                    }
                    else
                    {
                        if( !forceRecheck )
                        {
                            Log.debug( "Ignoring browser that isn't what we want: " + key );
                        }
                    }
                }
            }
            finally
            {
                // Always cache what we have, even if the lookup failed part way.
                cachedBrowsers = browsers;
            }
        }
        else
        {
            browsers = cachedBrowsers;
        }
        return new ArrayList<>( browsers.keySet() );
    }

    /**
     * Opens the url using whatever browser is currently set / preferred.
     * 
     * @param url The url.
     * 
     * @return True if the url was dispatched to a browser, false otherwise.
     */
    public static boolean openUrl( String url )
    {
        return openUrlInBrowser( preferredBrowser, url );
    }

    /**
     * Opens the url using specified browser.
     * 
     * @param browser The browser to use.
     * @param url The url.
     * 
     * @return True if the url was dispatched to a browser, false otherwise.
     */
    public static boolean openUrlInBrowser( Browser browser,
                                            String url )
    {
        // Report success on a debounced duplicate, so callers do not fall back or report an error.
        if( wasRecentlyOpened( url ) )
        {
            Log.info( "A second request to open the same URL in a browser occurred \"rapidly\", so ignoring it to prevent a second browser/browser-tab from opening.  URL is:  %s", url );
            return true;
        }
        // Only a successful dispatch starts the debounce window, so a failed open can be retried
        // at once.
        if( dispatchUrl( browser, url ) )
        {
            markUrlOpened( url );
            return true;
        }
        else
        {
            return false;
        }
    }

    private static boolean dispatchUrl( Browser browser,
                                        String url )
    {
        // Tokens are expanded before the protocol check, so a token may supply the scheme.
        url = replaceUrlTokens( url );

        // If we have a handler for this protocol, delegate to it.
        for( String protocol : customProtocolHandlers.keySet() )
        {
            // The first registered protocol that prefixes the URL with a colon wins; handlers are
            // always counted as success.
            if( url.startsWith( protocol + ":" ) )
            {
                Log.debug( "openUrl with custom protocol: " + url );
                customProtocolHandlers.get( protocol ).run( url );
                return true;
            }
        }

        Log.debug( "openUrl: " + browser + " url: " + url );
        boolean launched = false;
        // A named browser is tried first; on failure or an unsupported OS, fall through to the
        // system default.
        if( browser != Browser.DEFAULT )
        {
            try
            {

                if( OperatingSystem.isWindows() )
                {
                    launched = openWithPath( browser, url );
                }
                else if( OperatingSystem.isMac() )
                {
                    launched = openWithBundleId( browser, url );
                }
            }
            catch( Exception err )
            {
                Log.error( err );
            }
            if( launched )
            {
                return launched;
            }
            Log.debug( "Failed to open using browser so using the default one." );
        }

        // On XP, launch through rundll32 first.
        if( OperatingSystem.isWindowsXp() )
        {
            try
            {
                Log.debug( "Using rundll32 to launch since we're on XP." );
                // Single-string exec splits on whitespace, so a URL with spaces reaches rundll32
                // as several arguments.
                Runtime.getRuntime().exec( "rundll32 url.dll, FileProtocolHandler " + url );
                return true;
            }
            catch( Exception err )
            {
                Log.error( err );
            }
        }

        try
        {
            // Desktop.getDesktop throws on headless or unsupported systems, which the catch turns
            // into false.
            if( Desktop.getDesktop().isSupported( Desktop.Action.BROWSE ) )
            {
                // URI.create throws on illegal characters, such as an unencoded space, so such
                // URLs return false here.
                Desktop.getDesktop().browse( URI.create( url ) );
                return true;
            }
            Log.warn( "Failed to open URL because Desktop.isSupported(Action.BROWSE) returned false" );
            return false;
        }
        catch( Exception e )
        {
            Log.error( e );
            return false;
        }
    }

    private static boolean openWithPath( Browser b,
                                         String url ) throws IOException
    {
        // For Windows we use the command path found in the registry.
        String path = getBrowserPath( b );
        if( path == null )
        {
            return false;
        }
        Log.debug( "Using open with path: " + path );
        // The array form passes the URL as one argument; the registry value is used as an
        // executable path even if it holds quotes or arguments.
        String[] args = new String[] { path, url };
        Runtime.getRuntime().exec( args );
        return true;
    }

    private static boolean openWithBundleId( Browser b,
                                             String url ) throws IOException
    {
        // For Mac we launch through "open -a" with the application id.
        String id = getBrowserPath( b );
        if( id == null )
        {
            return false;
        }
        Log.debug( "Using open with id: " + id );
        String[] args = new String[] { "open", "-a", id, url };
        Runtime.getRuntime().exec( args );
        return true;
    }

    private static String getBrowserPath( Browser browser ) throws IOException
    {
        // Fill the cache on first use; on Linux it stays null and the next line throws, which
        // dispatchUrl catches.
        if( cachedBrowsers == null )
        {
            // This will find the browsers and cache them.
            getAvailableBrowsers();
        }
        return cachedBrowsers.get( browser );
    }

    /**
     * Marks this URL as opened.
     * 
     * @param url The URL.
     */
    public static void markUrlOpened( String url )
    {
        // Entries are never removed, so the map grows with every distinct URL opened.
        recentlyOpenedUrls.put( url, System.currentTimeMillis() );
    }

    /**
     * Checks whether the given URL was opened within the configured ignore duration.
     * 
     * @param url The URL.
     * 
     * @return If the URL was recently opened, true, otherwise false.
     */
    public static boolean wasRecentlyOpened( String url )
    {
        Long lastOpened = recentlyOpenedUrls.get( url );
        if( lastOpened == null )
        {
            return false;
        }
        // By default, debounce duplicate calls over a 2 second span. 
        long reOpenIgnoreDuration = Long.parseLong( CallbackRegistry.getEditor().getOrDefault( "LaunchBrowser.OpenUrl", "ReOpenIgnoreDuration", "2_000" ).replace( "_", "" ) );
        long then = lastOpened.longValue();
        // The window is inclusive, so a repeat exactly at then plus the duration is still ignored.
        if( System.currentTimeMillis() <= ( then + reOpenIgnoreDuration ) )
        {
            return true;
        }
        return false;
    }

    private static String replaceUrlTokens( String url )
    {
        for( Map.Entry< String, SupplierSource< String > > token : urlTokens.entrySet() )
        {
            // Token values are fetched only when the URL contains the key; ordering across tokens
            // follows the concurrent map's iteration.
            if( url.contains( token.getKey() ) )
            {
                String tokenValStr = token.getValue().get();
                if( tokenValStr != null )
                {
                    // The token's value might contain further tokens to replace (recursive call). 
                    tokenValStr = replaceUrlTokens( tokenValStr );
                    // Replace the token with its value in the url. 
                    url = url.replace( token.getKey(), tokenValStr );
                }
                else
                {
                    Log.warn( "Found token to replace in url but no value was returned: "
                          + token.getKey()
                          + "(url: "
                          + url
                          + ")" );
                }
            }
        }
        return url;
    }
}
