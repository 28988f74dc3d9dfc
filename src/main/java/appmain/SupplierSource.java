package appmain;

import java.util.function.Supplier;

/**
 * Raw Supplier under a named type.
 */
public interface SupplierSource extends Supplier {}
