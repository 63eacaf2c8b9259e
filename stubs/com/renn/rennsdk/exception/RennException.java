// Stand-in for RenRen SDK's checked error.
package com.renn.rennsdk.exception;

public class RennException extends Exception {
    public RennException(String message) {
        super(message);
    }
}
