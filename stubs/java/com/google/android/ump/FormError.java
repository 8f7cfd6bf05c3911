// Stand-in for Google's User Messaging Platform, which no registry here serves: the stand-in never
// reports an error.
package com.google.android.ump;

public class FormError {
    public int errorCode;
    public String message;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
