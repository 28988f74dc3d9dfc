/*
 * Browser choices for opening URLs; DEFAULT means the system's default handler.
 */
package appmain;

public enum Browser
{
    DEFAULT, IE, CHROME, FIREFOX, SAFARI, EDGE
}
