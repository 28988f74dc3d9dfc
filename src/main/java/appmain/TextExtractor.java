package appmain;

/** Turns a span of document text into the plain text read out for it. */
class TextExtractor {
    /** Collapses runs of white space, line breaks included, to one space and trims the ends. */
    static String extractText(String text) {
        // For example " a\n\tb  " gives "a b". Null text throws NullPointerException.
        return text.replaceAll("\\s+", " ").trim();
    }
}
