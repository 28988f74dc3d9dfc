/*
 * Application exception that also records a category, a numeric code and a hint; getMessage
 * returns detail when it is set and the constructor message otherwise.
 */
package appmain;

public class CodedAppException extends AppException {

    private int code;
    private String hint;
    private String category;
    private String detail;

    public CodedAppException(String message, String category, int code, String hint) {
        super(message);
        this.category = category;
        this.code = code;
        this.hint = hint;
    }

    @Override
    public String getMessage() {
        return detail == null ? super.getMessage() : detail;
    }

}
