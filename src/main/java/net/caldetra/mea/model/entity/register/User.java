package net.caldetra.mea.model.entity.register;

/**
 * A person who registers with an e-mail address.
 */
public class User {

    private final String mEmail;

    public User(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }
}
