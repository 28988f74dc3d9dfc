package appmain;

/**
 * A stream writer that also reports its length in bytes.
 */
public interface SizedStreamWriter extends StreamWriter {

    /**
     * Length of the written content in bytes.
     */
    long getLength();

}
