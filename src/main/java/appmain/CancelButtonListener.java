/*
 * Links the Cancel button to the dialog's cancel path, so isCancelled returns true once the modal
 * dialog has closed.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Cancel action calls cancelAndClose on the dialog.
 */
class CancelButtonListener implements ActionListener {
  final CredentialsDialog dialog;

  CancelButtonListener(final CredentialsDialog credentialsDialog) {
    dialog = credentialsDialog;
  }

  @Override
  public void actionPerformed(final ActionEvent actionEvent) {
    dialog.cancelAndClose();
  }
}
