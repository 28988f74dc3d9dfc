package appmain;

import java.util.function.Supplier;

/**
 * Supplier under a named type.
 */
public interface SupplierSource<T> extends Supplier<T> {}
