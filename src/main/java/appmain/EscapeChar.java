/*
 * Holds one character together with its HTML entity number, entity name and description, and
 * rejects at construction any name that does not start with "&" and end with ";".
 */
package appmain;

/** Mapping between a character and its HTML entity number and name. */
class EscapeChar {
    char ch;
    int entityNumber;
    String entityName;
    String description;

    EscapeChar(char ch, int entityNumber, String entityName, String description) {
        this.ch = ch;
        this.entityNumber = entityNumber;
        this.entityName = entityName;
        this.description = description;

        // A rejected name throws IllegalArgumentException carrying the offending name.
        if (!entityName.startsWith("&"))
            throw new IllegalArgumentException(entityName);
        if (!entityName.endsWith(";"))
            throw new IllegalArgumentException(entityName);
    }

    @Override
    public String toString() {
        return String.format("EscapeChar[ ch='%s', entityNumber=%s, entityName=%s, description=%s ]",
                ch, entityNumber, entityName, description);
    }
    @Override
    public boolean equals(Object obj) {
        // Equality and the hash both use only entityNumber, so two entries with the same number
        // but different names are treated as equal in sets and maps.
        if (!(obj instanceof EscapeChar))
            return false;
        EscapeChar other = (EscapeChar) obj;
        return other.entityNumber == entityNumber;
    }
    @Override
    public int hashCode() {
        return entityNumber;
    }
}
