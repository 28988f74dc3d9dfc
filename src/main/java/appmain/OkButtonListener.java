package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The OK action dismisses the dialog without setting cancelled.
 */
class OkButtonListener implements ActionListener {
  final CredentialsDialog dialog;

  OkButtonListener(final CredentialsDialog credentialsDialog) {
    dialog = credentialsDialog;
  }

  @Override
  public void actionPerformed(final ActionEvent actionEvent) {
    dialog.dismiss();
  }
}
