/*
 * Plain mutable holder for two nullable Long ids, with no behaviour.
 */
package app.menu;

public final class IdPair {
    public Long firstId;
    public Long secondId;

}
