/*
 * Holds one print job's description (names, code, tags, target Uri, count, display items, enabled
 * state and mode), all set once in the constructor.
 */
package app.dialogs;

import android.net.Uri;

import app.display.DisplayHelper;

import java.util.Hashtable;
import java.util.Set;

public final class PrinterJobInfo
{
  public final String label;

  public final String code;

  public final String title;

  public final String name;

  public final int count;

  public final Set tags;

  public final Uri uri;

  public final Hashtable cache;

  public final boolean enabled;

  public final DisplayHelper[] items;

  public final int mode;

  public PrinterJobInfo(String name, String title, String code, Set tags, Uri uri, int count, boolean withCache, DisplayHelper[] items, String label, boolean enabled, int mode)
  {
    super();
    this.name = name;
    this.title = title;
    this.code = code;
    this.tags = tags;
    this.uri = uri;
    this.count = count;
    // The cache exists only when withCache is true; otherwise it is null and must be checked
    // before use.
    this.cache = withCache ? new Hashtable() : null;

    this.items = items;
    this.label = label;
    this.enabled = enabled;
    this.mode = mode;
  }
}
