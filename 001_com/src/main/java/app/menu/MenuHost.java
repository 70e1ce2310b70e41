package app.menu;

/**
 * Marks an activity that hosts the back-office menu fragments. The fragments keep the host through
 * this type and cast it to MenuActivity for calls.
 */
public interface MenuHost {
}
