/*
 * Lets one updateProgress implementation serve as a Consumer<Integer>; accept and setProgress both
 * forward to it.
 */
package appmain;

import java.util.function.Consumer;

public interface ProgressConsumer extends Consumer<Integer>
{
    void updateProgress( int value );

    default void setProgress( Integer progress )
    {
        updateProgress( progress );
    }

    @Override
    default void accept( Integer progress )
    {
        setProgress( progress );
    }
}
