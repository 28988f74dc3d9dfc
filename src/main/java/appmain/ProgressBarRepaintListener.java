/*
 * Repaints the progress bar that fired the change; the owner argument is not kept.
 */
package appmain;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ProgressBarRepaintListener
	implements ChangeListener
{
	ProgressBarRepaintListener( ThemedProgressBarUI owner )
	{
	}

	@Override
	public void stateChanged( ChangeEvent e )
	{
		((JComponent) e.getSource()).repaint();
	}
}
