/*
 * Declares an empty package-private class with no members.
 */
package appmain;

class EmptyMarker {
}
