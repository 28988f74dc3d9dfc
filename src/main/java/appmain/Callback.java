package appmain;

/**
 * Generic callback receiving one untyped value, such as an output line.
 */
public interface Callback {
    void run(Object data);
}
