/*
 * Gives AppDataDir one directory path fixed at construction; the AppDataDir argument is not used.
 */
package appmain;

class FixedPathProvider implements SupplierSource {
    final String path;

    FixedPathProvider(AppDataDir ignored, String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public Object get() {
        return getPath();
    }
}
