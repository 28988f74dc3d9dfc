package appmain;

/** A term of a match pattern, such as the {@link Wildcard} that matches anything. */
public abstract class PatternTerm {
}
