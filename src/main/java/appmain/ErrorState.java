/*
 * Serializable base type holding the latest stack trace text, written by ErrorReporter.
 */
package appmain;

import java.io.Serializable;

abstract class ErrorState implements Serializable {
    String stackTrace;
}
