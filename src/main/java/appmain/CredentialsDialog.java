/*
 * Modal dialog that collects a user name and password under a message pane. The constructor builds
 * the components and then wires OK to dismiss, while Cancel, Escape and the window's close box all
 * go to cancelAndClose. A caller sets the label and message text through the getters, then calls
 * showDialog, which blocks until the dialog is disposed. After that it reads isCancelled and the
 * field values.
 */
package appmain;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

/**
 * Handy dialog used to gather credentials
 */
public class CredentialsDialog extends JDialog {
  private JPanel contentPanel;
  private JButton okButton;
  private JButton cancelButton;
  private JTextField userNameField;
  private JPasswordField passwordField;
  private JLabel userNameLabel;
  private JLabel passwordLabel;
  private JTextPane messagePane;
  /**
   * Starts false; only cancelAndClose sets it, and nothing resets it.
   */
  private boolean cancelled;

  public CredentialsDialog() {
    // Must run first: the lines below dereference contentPanel and okButton, which only exist once
    // initComponents has created them.
    initComponents();
    setContentPane(contentPanel);
    // Modality makes setVisible in showDialog block until dispose is called by one of the
    // listeners.
    setModal(true);
    // Pressing Enter in either field triggers OK, which dismisses without marking the dialog
    // cancelled.
    getRootPane().setDefaultButton(okButton);

    okButton.addActionListener(new OkButtonListener(this));
    cancelButton.addActionListener(new CancelButtonListener(this));

    // call cancelAndClose() when cross is clicked
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // With DO_NOTHING_ON_CLOSE set, the close box acts only through this listener, so closing the
    // window counts as Cancel.
    addWindowListener(new WindowCloseListener(this));

    // call cancelAndClose() on ESCAPE
    contentPanel.registerKeyboardAction(new EscapeKeyListener(this), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }

  public void showDialog() {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Packing first gives the dialog its real size; before that, getWidth and getHeight would be
    // zero and the position would be off.
    pack();
    setResizable(false);
    // X is centred, but y subtracts the whole height: on a 1080-high screen a 200-high dialog gets
    // y = 540 - 200 = 340, so its bottom edge sits at the screen's midline.
    setLocation(((screenSize.width/2) - getWidth()/2), ((screenSize.height/2) - getHeight()));
    // Set before the modal setVisible, which blocks until the dialog has closed.
    setAlwaysOnTop(true);
    setVisible(true);
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public JTextField getUserNameField() {
    // Returns the live component, so the caller reads the entered text from it after showDialog
    // returns.
    return userNameField;
  }

  public JPasswordField getPasswordField() {
    return passwordField;
  }

  public JLabel getUserNameLabel() {
    return userNameLabel;
  }

  public JLabel getPasswordLabel() {
    return passwordLabel;
  }

  public JTextPane getMessagePane() {
    return messagePane;
  }

  /**
   * Disposes without touching cancelled.
   */
  void dismiss() {
    dispose();
  }

  void cancelAndClose() {
    // The flag is set before dispose, so it is already true when the blocked setVisible call in
    // showDialog returns.
    this.cancelled = true;
    dispose();
  }

  /**
   * Nesting: contentPanel holds panel1, which has a spacer and panel2 with OK and Cancel, and
   * panel3, which has the message pane, panel5 with the user name label and field, and panel4 with
   * the password label and field.
   */
  private void initComponents() {
    contentPanel = new JPanel();
    contentPanel.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), 10, 10));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
    contentPanel.add(panel1, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 1, null, null, null, 0, false));
    panel1.add(new Spacer(), new GridConstraints(0, 0, 1, 1, 0, 1, 4, 1, null, null, null, 0, false));
    final JPanel panel2 = new JPanel();
    panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
    panel1.add(panel2, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null, 0, false));
    okButton = new JButton();
    okButton.setText("OK");
    panel2.add(okButton, new GridConstraints(0, 0, 1, 1, 0, 1, 3, 0, null, null, null, 0, false));
    cancelButton = new JButton();
    cancelButton.setText("Cancel");
    panel2.add(cancelButton, new GridConstraints(0, 1, 1, 1, 0, 1, 3, 0, null, null, null, 0, false));
    final JPanel panel3 = new JPanel();
    panel3.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1));
    contentPanel.add(panel3, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null, 0, false));
    final JPanel panel4 = new JPanel();
    panel4.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
    panel3.add(panel4, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null, 0, false));
    passwordLabel = new JLabel();
    // Placeholder text; callers replace it through getPasswordLabel.
    passwordLabel.setText("Label");
    panel4.add(passwordLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, new Dimension(50, -1), null, null, 0, false));
    passwordField = new JPasswordField();
    panel4.add(passwordField, new GridConstraints(0, 1, 1, 1, 8, 1, 4, 0, null, new Dimension(150, -1), null, 0, false));
    final JPanel panel5 = new JPanel();
    panel5.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
    panel3.add(panel5, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null, 0, false));
    userNameLabel = new JLabel();
    // Placeholder text; callers replace it through getUserNameLabel.
    userNameLabel.setText("Label");
    panel5.add(userNameLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, new Dimension(50, -1), null, null, 0, false));
    userNameField = new JTextField();
    panel5.add(userNameField, new GridConstraints(0, 1, 1, 1, 8, 1, 4, 0, null, new Dimension(150, -1), null, 0, false));
    messagePane = new JTextPane();
    panel3.add(messagePane, new GridConstraints(0, 0, 1, 1, 0, 3, 4, 4, new Dimension(400, -1), new Dimension(150, 50), null, 0, false));
  }

}
