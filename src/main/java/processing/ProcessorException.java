package processing;

/**
 * Thrown by a frame processor when a frame cannot be read.
 */
public class ProcessorException extends Exception {
    public ProcessorException(String message, Throwable cause) {
        super(message, cause);
    }
}
