/*
 * Abstract Android Service base with no members of its own; subclasses supply all behaviour.
 */
package ble.notify;

import android.app.Service;

public abstract class BleService extends Service
{
}
