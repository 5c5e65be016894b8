/*
 * A checked exception that pairs a message, and optionally a cause, with an integer error code set
 * at construction. The code field is final, so it cannot change after the exception is created,
 * and getErrorCode returns the value given.
 */
package zml.lib.exception;

/**
 * Base of the library's checked exceptions; it carries an error code beside the message.
 *
 */
public class ZMLException extends Exception 
{
    private final int errorCode;

    /**
     * Constructor
     * @param errorCode    int, exception code
     * @param message   String, exception message
     */
    public ZMLException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Constructor
     * @param errorCode    int, exception code
     * @param message   String, exception message  
     * @param cause   Throwable, cause of the exception
     */
    public ZMLException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * @return the error code
     */
    public int getErrorCode() {
        return errorCode;
    }
}
