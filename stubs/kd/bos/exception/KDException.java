// Stand-in for the host platform's exception: its message is made of the args, or the error
// code's message when there are none.
package kd.bos.exception;

import java.util.Arrays;
import java.util.stream.Collectors;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(args.length == 0 ? errorCode.getMessage()
                : Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", ")));
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
