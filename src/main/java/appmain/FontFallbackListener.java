/*
 * Reapplies a label's "requested-font" client property on each property change, switching to
 * SansSerif when that font can't draw every character of the label's text.
 */
package appmain;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

class FontFallbackListener implements PropertyChangeListener {
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		final JLabel label = (JLabel) evt.getSource();
		final String text = label.getText();
		label.setFont(FormUtils.withFallbackFont((Font) label.getClientProperty("requested-font"), text));
	}
}
