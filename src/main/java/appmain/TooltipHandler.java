/*
 * Shows a tooltip over a screen area and returns a token that `hideTooltip` takes back.
 */
package appmain;

public interface TooltipHandler {
	public Object showTooltip(String htmlContent, ScreenArea sa);

	public void hideTooltip(Object existingToken);
}
