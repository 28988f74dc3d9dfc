/*
 * Builds one-line text descriptions of Swing components and other objects for log messages, and
 * registers the global input listener that writes them. install adds an InputEventLogger to the
 * default toolkit for mouse and key events, and that logger calls describe on the source of each
 * event it reports. describe names the class. For components it then adds the component name, an
 * accessible label, a disabled marker and any JTree selection, and for accessible icons it adds
 * the icon description. suppressLogging is shared with the logger, which writes nothing while it
 * is non-zero.
 */
package appmain;

import java.awt.Component;
import java.awt.Toolkit;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleIcon;
import javax.accessibility.AccessibleState;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Utility class for getting a textual description of a swing component, for use
 * in log messages.
 */
public class ComponentDescriber {

    /**
     * Read by InputEventLogger before each event; logging happens only while this is exactly zero.
     */
    static int suppressLogging = 0;

    /**
     * Attach a listener that logs mouse presses and certain key presses.
     */
    public static void install() {
        // Each call registers a new InputEventLogger instance, so calling it twice reports every
        // press twice.
        Toolkit.getDefaultToolkit().addAWTEventListener( new InputEventLogger(),
                java.awt.AWTEvent.MOUSE_EVENT_MASK | java.awt.AWTEvent.KEY_EVENT_MASK );
    }
    
    /**
     * Get a textual description of the passed in component for a log message
     * @param o The component to describe
     * @return A String that briefly describes the component
     */
    public static String describe( Object o ) {
        StringBuilder sb = new StringBuilder();
        // A null argument fails here with a NullPointerException.
        Class c = o.getClass();
        // Anonymous classes and other classes with an empty simple name show their binary name
        // plus their nearest named superclass. For example, an anonymous subclass of JButton
        // declared in Foo prints Foo$1 [an anonymous javax.swing.JButton].
        if ( c.isAnonymousClass() || c.getSimpleName().equals("") ) {
            sb.append( c.getName() );
            sb.append( " [an anonymous " );
            while ( c.isAnonymousClass() || c.getSimpleName().equals("") ) {
                c = c.getSuperclass();
            }
            sb.append( c.getName() );
            sb.append( "] " );
        } else {
            sb.append( c.getSimpleName() );
            sb.append( ' ' );
        }
        if (o instanceof Component) {
            Component component = (Component) o;
            // String.valueOf turns a null value into the text null, so each comparison with "null"
            // here and below detects a missing value.
            if ( !"null".equals( String.valueOf( component.getName() ) ) ) {
                sb.append( String.valueOf( component.getName() ) );
                sb.append( ' ' );
            }
            AccessibleContext ctx = component.getAccessibleContext();
            if (ctx != null) {
                // The label falls back from the accessible name to the accessible description,
                // then to the accessible name of the component stored under the labeledBy client
                // property, the key Swing sets through JLabel.setLabelFor.
                String name = String.valueOf( ctx.getAccessibleName() );
                if ( "null".equals( name ) ) {
                    name = String.valueOf( ctx.getAccessibleDescription() );
                }
                if ( "null".equals( name ) && component instanceof JComponent ) {
                    JComponent comp = (JComponent) component;
                    Object labeledBy = comp.getClientProperty( "labeledBy" );
                    if ( labeledBy instanceof Accessible ) {
                        Accessible label = (Accessible) labeledBy;
                        if ( label.getAccessibleContext() != null ) {
                            name = String.valueOf( label.getAccessibleContext().getAccessibleName() );
                        }
                    }
                }
                if ( !"null".equals( name ) ) {
                    // Replace newlines so the description stays on one log line
                    name = name.replace('\n',' ').replace('\r',' ').trim();
                    sb.append( "(\"" + name + "\") " );
                }
                // Only the ENABLED state is tested, so the component is marked disabled whenever
                // its accessible state set lacks that state.
                if ( !ctx.getAccessibleStateSet().contains( AccessibleState.ENABLED ) ) {
                    sb.append( "(disabled) " );
                }
            }
            if ( component instanceof JTree ) {
                JTree tree = (JTree) component;
                TreePath[] selection = tree.getSelectionPaths();
                if ( selection != null ) {
                    // Each selected path adds the toString of its last node, so a multi-selection
                    // lists every selected node in selection order.
                    for ( TreePath path : selection ) {
                        if ( path != null ) {
                            sb.append( "\"" + path.getLastPathComponent() + "\" " );
                        }
                    }
                }
            }
        } else if ( o instanceof AccessibleIcon) {
            AccessibleIcon icon = (AccessibleIcon) o;
            sb.append( "\"" + icon.getAccessibleIconDescription() + "\"" );
        }
        // trim drops the trailing space that each appended part leaves.
        return sb.toString().trim();
    }
    
}
