package net.caldetra.mea.interfaces;

import java.io.IOException;
import java.io.InputStream;

/**
 * Callbacks of a Connection.
 */
public interface Network {

    /**
     * Receives the response body as text.
     */
    interface ResponseRunnable {

        void onSuccess(String response);

        /**
         * @param code     the HTTP status, or a negative internal error code
         * @param msg      the status message
         * @param response the error body, "" when there is none
         */
        void onError(int code, String msg, String response);
    }

    /**
     * Receives the response body as a stream.
     */
    interface RequestResponseRunnable {

        void onSuccess(InputStream inputStream) throws IOException;

        /**
         * @param errorStream the error body, null for internal errors
         */
        void onError(int statusCode, String statusMessage, InputStream errorStream) throws IOException;
    }
}
