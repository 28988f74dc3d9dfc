/*
 * Handles the credentials dialog's window-close request as Cancel, since its default close
 * operation does nothing.
 */
package appmain;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
  final CredentialsDialog dialog;

  WindowCloseListener(final CredentialsDialog credentialsDialog) {
    dialog = credentialsDialog;
  }

  @Override
  public void windowClosing(WindowEvent windowEvent) {
    dialog.cancelAndClose();
  }
}
