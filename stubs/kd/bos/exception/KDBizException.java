package kd.bos.exception;

/** Stand-in for the platform's business error, shown to the user. */
public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
