package appmain;

/**
 * Matches the component of the given name.
 */
public class FocusRule {
    final String name;

    public FocusRule(String name) {
        this.name = name;
    }

    public boolean matches(String componentName) {
        // Exact, case-sensitive match; a null component name never matches.
        return name.equals(componentName);
    }
}
