package app.menu;

/**
 * Notified when a time value has been received.
 *
 * @see LicenseTimeHandler
 */
public interface TimeListener
{
    /**
     * Called with the received time.
     *
     * @param milliseconds The time in milliseconds.
     */
    void onTime(long milliseconds);
}
