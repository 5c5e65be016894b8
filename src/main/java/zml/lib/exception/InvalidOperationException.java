package zml.lib.exception;

/**
 * Custom Exception thrown when an invalid operation is performed.
 *
 */
public class InvalidOperationException extends ZMLException 
{
    /**
     * Constructor
     * @param errorCode    int, exception code
     * @param message   String, exception message
     */
    public InvalidOperationException(int errorCode, String message) {
        // Adds no state of its own; both constructors forward unchanged to ZMLException.
        super(errorCode, message);
    }

    /**
     * Constructor
     * @param errorCode    int, exception code
     * @param message   String, exception message  
     * @param cause   Throwable, cause of the exception
     */
    public InvalidOperationException(int errorCode, String message, Throwable cause) {
        // The cause is passed up so the original failure stays attached.
        super(errorCode, message, cause);
    }
}
