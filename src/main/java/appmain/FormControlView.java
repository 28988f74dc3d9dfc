/*
 * Adjusts the Swing components that FormView builds for form controls and routes form submission.
 * Image buttons with a src show only an icon, text areas wrap at word boundaries without
 * horizontal scrolling, other non-text components become transparent, and text fields get wider
 * margins except on Mac. Each named component is stored in the shared FormUtils cache, which
 * AppViewFactory clears when it meets a form element. When a parameter handler is configured,
 * submissions go to it together with the enclosing form's action.
 */
package appmain;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;

class FormControlView extends FormView {
    final Element element;

    /**
     * AppViewFactory passes the same element as both elem and element; the factory argument is not
     * stored.
     */
    FormControlView(final AppViewFactory fac, final Element elem, Element element) {
        super(elem);
        this.element = element;
    } // constructor

    @Override
    protected Component createComponent() {
        final Component c = super.createComponent();
        if (c instanceof JButton) {
            Object src = element.getAttributes().getAttribute(HTML.Attribute.SRC);
            if (src != null) {
                String fixedSrc = src.toString();
                var button = (JButton) c;
                button.setText(null);
                // The last three characters of the src serve as the format name; for example,
                // "icon.png" gives "png".
                var icon = new ImageIcon(ImageUtils.loadImage(fixedSrc.substring(fixedSrc.length() - 3), fixedSrc));
                button.setIcon(icon);

                button.setBorderPainted(false);
                button.setContentAreaFilled(false);
                button.setFocusPainted(false);
                // With no border, fill, focus ring or margin, only the icon is visible.
                button.setMargin(new Insets(0, 0, 0, 0));
            } // if
        } else if (c instanceof JScrollPane pane) {
            pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            ((JTextArea) pane.getViewport().getView()).setLineWrap(true);
            ((JTextArea) pane.getViewport().getView()).setWrapStyleWord(true);
            // Only the font family changes to Arial; the current size is kept.
            pane.getViewport().getView().setFont(new Font("Arial", Font.PLAIN, pane.getViewport().getView().getFont().getSize()));
            ((JTextArea) pane.getViewport().getView()).setMargin(new Insets(5, 5, 5, 5));

            FormUtils.setupFocusKeys(pane.getViewport().getView());

        } else if (c instanceof JComponent && !(c instanceof JTextComponent)) {
            ((JComponent) c).setOpaque(false);
        } else if (c instanceof JTextField && !OperatingSystem.isMac()) {
            var f = (JTextField) c;
            f.setMargin(new Insets(3, 5, 4, 5));
        }

        // register the component under its name so its value can be looked up later
        var nameObj = element.getAttributes().getAttribute(HTML.Attribute.NAME);
        // Controls without a name attribute are not cached.
        if (nameObj != null)
            FormUtils.getCache().put(nameObj.toString(), c);
        return c;
    } // createComponent

    @Override
    protected void submitData(String data) {
        // Any Throwable raised while submitting is logged together with the data instead of
        // propagating out of the view.
        try {
            if (FormUtils.getParamHandler() != null) {
                Element form = findForm();
                // With no enclosing form, the submission is dropped without a log entry.
                if (form == null) return;
                // The action is null when the form has no action attribute, and it is passed on as
                // null.
                String action = (String) form.getAttributes().getAttribute(HTML.Attribute.ACTION);
                FormUtils.getParamHandler().accept(action, data);
            } else if (data == null || data.length() == 0) {
                Log.info("Ignoring submit with empty data");
            } else {
                super.submitData(data);
            }
        } catch (Throwable t) {
            Log.error("Failed to submit data: " + data, t);
        }

    } // submitData

    private Element findForm() {
        // Walks from this view's element up through its parents and returns the nearest FORM
        // ancestor.
        for (Element e = getElement(); e != null; e = e.getParentElement())
            if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.FORM)
                return e;
        return null;
    } // findForm
}
