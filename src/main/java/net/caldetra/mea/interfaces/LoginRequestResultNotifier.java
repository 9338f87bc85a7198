package net.caldetra.mea.interfaces;

import net.caldetra.mea.model.entity.login.ProfileResponse;

/**
 * Outcome of a login request.
 */
public interface LoginRequestResultNotifier {

    void loginSuccess(ProfileResponse p);

    /**
     * @param status the HTTP status of the failed request
     */
    void loginFailed(int status);

    /**
     * The login succeeded but the password has to be changed; loginSuccess follows.
     */
    void onExpiredPassword();

    void noConnection(String msg);
}
