package net.caldetra.mea.interfaces;

/**
 * Outcome of setting a new password.
 */
public interface ResetPasswordNotifier {

    void resetPasswordSuccess();

    /**
     * @param code the HTTP status, or a finer code derived from the server message
     */
    void resetPasswordFailure(int code);

    void noConnection();
}
