package net.caldetra.mea.interfaces;

/**
 * Outcome of a forgot-password request.
 */
public interface ForgotPasswordResultNotifier {

    void resetSuccess();

    /**
     * @param status the HTTP status of the failed request
     */
    void resetFailed(int status);

    void noConnection(String msg);
}
