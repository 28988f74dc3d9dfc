/*
 * Pattern term printed as "*"; all instances are equal and share hash code -1.
 */
package appmain;

public final class Wildcard
        extends PatternTerm {
    
    public String toString() {
        return "*";
    }
    
    public int hashCode() {
        return -1;
    }
    
    public boolean equals(Object object) {
        return object instanceof Wildcard;
    }
    
}
