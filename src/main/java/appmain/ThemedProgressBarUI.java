/*
 * Paints a JProgressBar as a rounded track whose filled and empty parts each get a vertical
 * gradient read from the theme under key, or under key plus ".darkbackground" on dark backgrounds.
 * Sizes are read from the theme once at construction, and insets are added on each request.
 * installUI attaches a listener that repaints the bar on every change, and uninstallUI removes it.
 */
package appmain;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ProgressBarUI;

public class ThemedProgressBarUI
 extends ProgressBarUI
{
	private final ConfigSource	theme;
	private final String				key;
	private final Dimension				preferredSize;
	private final Dimension				minimumSize;
	private ChangeListener			changeListener = new ProgressBarRepaintListener( this );
	
	public ThemedProgressBarUI( ConfigSource theme, String key )
	{
		this.theme = Objects.requireNonNull( theme );
		this.key = Objects.requireNonNull( key );
		this.preferredSize = Objects.requireNonNull( theme.getPreferredSize( this.key, null ) );
		this.minimumSize = theme.getMinimumSize( this.key, preferredSize, preferredSize );
	}

	@Override
	public Dimension getPreferredSize( JComponent c )
	{
		// The stored size is copied so that adding insets does not change the value kept for later
		// calls.
		Dimension	prefSize = new Dimension( this.preferredSize );

		addInsets( c, prefSize );

		return prefSize;
	}

	@Override
	public Dimension getMinimumSize( JComponent c )
	{
		Dimension	minSize = new Dimension( this.minimumSize );
		
		addInsets( c, minSize );
		
		return minSize;
	}
	
	private void addInsets( JComponent c, Dimension d )
	{
		Insets insets = c.getInsets();
		
		d.width += insets.left + insets.right;
		d.height += insets.top + insets.bottom;
	}
	
	@Override
	public void paint( Graphics g1, JComponent c )
	{
		Graphics2D	g = (Graphics2D) g1;
		
		g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		
		Insets insets = c.getInsets();
		
		// The track fills the area inside the insets, with corner arcs of 5.
		Shape	range = new RoundRectangle2D.Float
			( insets.left, insets.top, 
			  c.getWidth() - insets.right - insets.left, c.getHeight() - insets.top - insets.bottom,
			  5, 5 );
		
		// If minimum equals maximum, r is 0 and the bar is drawn empty.
		int	v = ((JProgressBar)c).getValue() - ((JProgressBar)c).getMinimum(),
			r = ((JProgressBar)c).getMaximum() - ((JProgressBar)c).getMinimum();
		
		// x position separating the filled and the empty part of the track
		int	f = insets.left + (r == 0 ? 0 : v * (c.getWidth() - insets.left - insets.right) / r);
		
		// Filled is the track left of f and empty is the track from f on; e.g. width 104, insets 2
		// and 2, range 0 to 100 and value 50 give f = 2 + 50 * 100 / 100 = 52.
		Area	filled = new Area( range );
		
		filled.subtract( new Area( new Rectangle( f, 0, c.getWidth() - f, c.getHeight() ) ) );
		
		Area	empty = new Area( range );
		
		empty.subtract( new Area( new Rectangle( 0, 0, f, c.getHeight() ) ) );
		
		// The two parts are split at the same x, so they do not overlap.
		g.setPaint( createTrackPaint( c, insets.top, c.getHeight() - insets.bottom, "filled" ) );
		g.fill( filled );
		
		g.setPaint( createTrackPaint( c, insets.top, c.getHeight() - insets.bottom, "empty" ) );
		g.fill( empty );
	}
	
	private Paint createTrackPaint( JComponent c, int top, int bottom, String section )
	{
		// Colors are looked up on every paint, so a change in the background's darkness shows on
		// the next repaint.
		String themekey = AppUiState.isDarkBackground( c ) ? key + ".darkbackground" : key;
		
		Color	topColor = ConfigSource.parseColor( theme.getRequired( themekey, "track." + section + ".top.color" ) );
		Color	bottomColor = ConfigSource.parseColor( theme.getRequired( themekey, "track." + section + ".bottom.color" ) );
		
		// The gradient depends only on y, running from the top inset to the bottom one, so it
		// looks the same along the whole bar.
		return new GradientPaint( 0, top, topColor, 0, bottom, bottomColor );
	}
	
	@Override
	public void installUI( JComponent c )
	{
		((JProgressBar)c).addChangeListener( changeListener );
	}
	
	@Override
	public void uninstallUI( JComponent c )
	{
		((JProgressBar)c).removeChangeListener( changeListener );
	}
}
