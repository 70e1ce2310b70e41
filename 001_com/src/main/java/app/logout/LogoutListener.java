package app.logout;

/**
 * Told when the floating logout view asks for the current user to be logged out (click or
 * timeout).
 */
public interface LogoutListener {
    void logoutRequest();
}
