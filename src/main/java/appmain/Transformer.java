/*
 * Converts one object into another object of any type.
 */
package appmain;

public interface Transformer {
	Object transform(Object param);
}
