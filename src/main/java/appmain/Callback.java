package appmain;

/**
 * Generic callback receiving one value, such as an output line.
 */
public interface Callback<T> {
    void run(T data);
}
