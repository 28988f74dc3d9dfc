package appmain;

/**
 * Additional hints that can be passed to image paint methods.
 */
public interface PaintHints
{ 
	
}
