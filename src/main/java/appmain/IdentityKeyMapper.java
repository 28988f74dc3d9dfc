/*
 * Default AppDataDir name mapper, returning each name unchanged; the AppDataDir argument is not
 * used.
 */
package appmain;

class IdentityKeyMapper implements KeyMapper {
    IdentityKeyMapper(AppDataDir ignored) {
    }

    public String identity(String key) {
        return key;
    }

    @Override
    public Object apply(Object obj) {
        return identity((String) obj);
    }
}
