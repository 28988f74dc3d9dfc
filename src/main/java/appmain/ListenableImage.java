/*
 * A scaled copy of a source image that redraws itself from the source and notifies its
 * ChangeListeners whenever the source's producer reports a finished frame. Watching the source
 * starts with the first listener and stops once none remain; ProductionConsumer delivers the frame
 * events that call refresh.
 */
package appmain;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageConsumer;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An image that can listen for changes to another image.
 */
public class ListenableImage
	extends ScalableBufferedImage
{
	Image	source;
	
	final List listeners = Collections.synchronizedList( new java.util.ArrayList() );
	
	ImageConsumer	consumer = new ProductionConsumer( this );
	
	
	public ListenableImage( Image source, float scale )
	{
		super( source, scale );
		
		this.source = source;
	}

	public boolean addChangeListener( ChangeListener listener )
	{
		synchronized( listeners )
		{
			if( listeners.contains( listener ) )
				return false;
			
			listeners.add( listener );
			
			// First listener: start watching the source image
			if( listeners.size() == 1 )
				source.getSource().startProduction( consumer );
			
			return true;
		}
	}


	public boolean removeChangeListener( ChangeListener listener )
	{
		synchronized( listeners )
		{
			boolean	out = listeners.remove( listener );
			
			// The consumer is detached whenever the list is empty, even if the given listener was
			// not registered.
			if( listeners.size() == 0 )
				source.getSource().removeConsumer( consumer );
			
			return out;
		}
	}
	
	protected void refresh()
	{
		ChangeListener[]	currentListeners;
		
		synchronized( listeners )
		{
			// Listeners are copied under the lock and called outside it, so a listener may add or
			// remove listeners while being notified.
			currentListeners = (ChangeListener[]) listeners.toArray( new ChangeListener[0] );
		}
		
		synchronized( this )
		{
			Graphics2D	g = createGraphics();
			
			// Clearing first lets transparent parts of the source show through instead of leaving
			// old pixels.
			g.setComposite( AlphaComposite.Clear );
			g.fillRect( 0, 0, getWidth(), getHeight() );
			g.setComposite( AlphaComposite.SrcOver );
			g.drawImage( source, 0, 0, null );
			g.dispose();
		}
		
		for( ChangeListener listener : currentListeners )
		{
			try
			{
				listener.stateChanged( new ChangeEvent( this ) );
			} 
			catch( Exception ex )
			{
				// A failing listener is logged, and the remaining ones are still notified.
				ex.printStackTrace();
			}
		}
	}

	@Override
	public ScalableImage duplicate()
	{
		return super.copy();
	}
	
	@Override
	public Object clone() 
	{
		return super.copy();
	}
}
