/*
 * Registered for the Escape key on the dialog's content panel; it treats Escape like Cancel, so
 * isCancelled becomes true.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EscapeKeyListener implements ActionListener {
  final CredentialsDialog dialog;

  EscapeKeyListener(final CredentialsDialog credentialsDialog) {
    dialog = credentialsDialog;
  }

  @Override
  public void actionPerformed(final ActionEvent actionEvent) {
    dialog.cancelAndClose();
  }
}
