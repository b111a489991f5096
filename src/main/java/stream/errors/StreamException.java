/*
 * IOException subtype built from a message alone, with no cause.
 */
package stream.errors;

import java.io.IOException;

public class StreamException extends IOException {
    public StreamException (String message) {
        super(message);
    }
}
