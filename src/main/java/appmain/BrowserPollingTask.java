/*
 * Polls for installed browsers and publishes changes through the shared browserSetting property.
 * Each run forces a fresh lookup and compares the result with the stored array. It then
 * reschedules itself after a 2000 delay, until the property has no listeners.
 */
package appmain;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

class BrowserPollingTask implements Runnable
{
    @Override
    public void run()
    {
        try
        {
            // With no listeners left, it clears pollingActive and ends the cycle.
            if( BrowserLauncher.browserSetting.getListeners().length == 0 )
            {
                // Stop polling. 
                BrowserLauncher.pollingActive = false;
                return;
            }

            List< Browser > newBrowsers = BrowserLauncher.findAvailableBrowsers( true );
            Browser[] startVal = (Browser[]) BrowserLauncher.browserSetting.get();
            Browser[] endVal = ( newBrowsers == null ) ? null : newBrowsers.toArray( new Browser[ 0 ] );
            // The comparison is order-sensitive, so [CHROME, FIREFOX] against [FIREFOX, CHROME]
            // counts as a change. A null result on other platforms is compared as null.
            if( !Objects.equals( startVal == null ? null : Arrays.asList( startVal ), endVal == null ? null : Arrays.asList( endVal ) ) )
            {
                // Set has changed. 
                Log.debug( "Polling identified a new set of available browsers: " + newBrowsers );
                BrowserLauncher.browserSetting.setValue( endVal );

            }
            TimerUtils.runAfterDelay( 2000, this, false );
        }
        catch( Exception x )
        {
            // The task is not rescheduled on this path.
            Log.error( x );
        }
    }
}
