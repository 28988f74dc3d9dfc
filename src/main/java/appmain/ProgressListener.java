/*
 * Callback that receives progress as an int percentage value.
 */
package appmain;

public interface ProgressListener {

    void onProgress(int percent);

}
