/*
 * Holds a success flag and message that are set once with no setters; MediaFileUtils branches on
 * isSuccess and shows getMessage when a rename fails.
 */
package app.media;

import java.io.Serializable;

public class OperationResult implements Serializable {
    private String message;
    private boolean success;

    public OperationResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
