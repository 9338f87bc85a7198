package net.caldetra.mea.interfaces;

import android.support.annotation.NonNull;

import net.caldetra.mea.model.entity.login.Profile;

/**
 * Profile changes arrive in profileUpdated, group changes only in profileGroupsUpdated, and a
 * different login in userHasChanged.
 */
public interface UserListener {

    /**
     * Called when any data of a user changes, but not the user group.
     */
    void profileUpdated(Profile profile);

    /**
     * Called when a user changes his user group.
     */
    void profileGroupsUpdated();

    /**
     * Called when a new user logged in.
     */
    void userHasChanged(@NonNull String userId, @NonNull final String mail);
}
