package org.fenlavo.util.CKPT;

/**
 * Unchecked, so callers of the checkpoint classes need not declare it; IO failures are wrapped
 * with the original as the cause.
 */
public class CKPTFileException extends RuntimeException {
    /**
     * Constructs an <code>CKPTFileException</code> with the specified
     * detail message.
     */
    public CKPTFileException(String message) {
        super(message);
    }
}
