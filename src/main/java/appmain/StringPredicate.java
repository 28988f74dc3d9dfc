/*
 * Yes-or-no test on one string, the type of FormUtils' link filter.
 */
package appmain;

public interface StringPredicate {

	boolean test(String param);

}
