/*
 * Callback run by AppVersions.writeCurrentVersion after it rewrites the version file.
 */
package appmain;

public interface VersionListener {
    void onChange();
}
