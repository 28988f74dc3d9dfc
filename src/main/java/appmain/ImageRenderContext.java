package appmain;

/* paint hints passed on by AbstractImage.paintRegion; carries no state */
class ImageRenderContext implements PaintHints {
	/**
	 * The base image is accepted but not kept.
	 */
	ImageRenderContext(AbstractImage base) {}
}
