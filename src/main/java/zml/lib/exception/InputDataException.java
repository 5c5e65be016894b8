package zml.lib.exception;

import java.util.HashMap;

/**
 * Custom Exception thrown when an invalid operation is performed.
 *
 */
public class InputDataException extends InvalidOperationException {
    // This enum defines all the exceptions of this class.
    public enum InputDataExceptions 
    {
        INPUT_DATA_INVALID,
        INPUT_DATA_INSUFFICIENT,
        INPUT_DATA_INCOMPATIBLE
    }
    
    /**
     * Every enum constant needs an entry here: a missing key makes get return null, and unboxing
     * that to int throws NullPointerException in the constructors and in getCode.
     */
    private static final HashMap<InputDataExceptions, Integer> ERROR_CODES = new HashMap<InputDataExceptions, Integer>(){
        {
            put(InputDataExceptions.INPUT_DATA_INVALID, 999);
            put(InputDataExceptions.INPUT_DATA_INSUFFICIENT, 998);
            put(InputDataExceptions.INPUT_DATA_INCOMPATIBLE, 997);
        }
    };
    
    /**
     * Constructor
     * @param errorCode   int, error code
     * @param message   String, error message
     */
    public InputDataException(int errorCode, String message) {
        super(errorCode, message);
    }
    
    /**
     * Constructor
     * @param iDException   InputDataExceptions, InputDataException enum
     */
    public InputDataException(InputDataExceptions iDException){
        // The message is the bare constant name, e.g. "INPUT_DATA_INSUFFICIENT".
        super(ERROR_CODES.get(iDException), iDException.name());
    } 
    
    /**
     * Constructor
     * @param iDException   InputDataExceptions, InputDataException enum
     * @param message   String, detailed error message specific to input data
     */
    public InputDataException(InputDataExceptions iDException, String message){
        // The message is prefixed with the constant name, e.g. "INPUT_DATA_INVALID : inputArray
        // cannot be null !".
        super(ERROR_CODES.get(iDException), iDException.name() + " : " + message);
    } 
    
    /**
     * Returns the code associated with the InputDataExceptions enum.
     * @param iDException  InputDataExceptions, InputDataException enum   
     * @return      int, code associated with the enum
     */
    public static int getCode(InputDataExceptions iDException) {
        return ERROR_CODES.get(iDException);
    }
}
