/*
 * A PaintHints value that carries the OverlayImageView it belongs to.
 */
package appmain;

class OwnerRef implements PaintHints {
    final OverlayImageView owner;

    OwnerRef(OverlayImageView owner) {
        super();
        this.owner = owner;
    }
}
