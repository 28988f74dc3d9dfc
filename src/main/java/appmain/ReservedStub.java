package appmain;

/**
 * Has no members.
 */
public class ReservedStub
{
}
