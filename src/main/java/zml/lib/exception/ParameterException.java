package zml.lib.exception;

/**
 * Custom Exception thrown when an invalid operation is performed.
 *
 */
public class ParameterException extends InvalidOperationException 
{
    /**
     * Constructor
     * @param errorCode    int, exception code
     * @param message   String, exception message
     */
    public ParameterException(int errorCode, String message) {
        // Adds no state; it only gives parameter errors their own type.
        super(errorCode, message);
    }
}
