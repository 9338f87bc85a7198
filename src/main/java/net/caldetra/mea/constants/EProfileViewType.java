package net.caldetra.mea.constants;

/**
 * Scope of a profile screen or profile request: the global or the convention profile data, and
 * the user's own profile page in either scope.
 */
public enum EProfileViewType {
    global,
    convention,
    profile_global,
    profile_convention
}
