/*
 * Callback that receives an operation name and its parameter string.
 */
package appmain;

public interface ParamConsumer {
	public void accept(String op, String param);
}
