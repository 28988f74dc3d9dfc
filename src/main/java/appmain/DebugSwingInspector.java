package appmain;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;

/** Keeps the components built while the GUI inspector debug flag is on, without holding them alive. */
public class DebugSwingInspector {
    /**
     * Weak keys let collected components drop out by themselves. The synchronized wrapper lets
     * several threads record at once.
     */
    static final Map<JComponent, Boolean> constructed = Collections.synchronizedMap(new WeakHashMap<>());

    public static void recordConstructed(JComponent component) {
        if (AppFlags.isDebugGuiInspector()) {
            constructed.put(component, Boolean.TRUE);
        }
    }
}
