/*
 * Item ordered only by sortOrder. It also carries display text, three flags and a start/current
 * value pair, and both values begin at the constructor's value.
 */
package app.pos.misc;

public final class SortableItem implements Comparable {
    public final String label;
    public final String title;
    public final String tag;
    public final String note;
    public final float sortOrder;
    public final float margin;
    public final float extent;
    public final boolean enabled;
    public final boolean selectedFlag;
    public final boolean visibleFlag;
    /**
     * Rank starts at 1 for every new item, and the constructor never changes it.
     */
    public int rank = 1;
    public float startValue;
    public float currentValue;

    public SortableItem(float value, String label, float sortOrder, float extent, String tag, boolean enabled, float margin, String note, String title, boolean ignoredFlag, boolean selectedFlag, boolean visibleFlag) {
        this.startValue = value;
        this.currentValue = value;
        this.label = label;
        this.sortOrder = sortOrder;
        this.extent = extent;
        this.tag = tag;
        this.enabled = enabled;
        this.margin = margin;
        this.note = note;
        this.title = title;
        this.selectedFlag = selectedFlag;
        this.visibleFlag = visibleFlag;
    }

    @Override
    public final int compareTo(Object other) {
        float firstValue = this.sortOrder;
        float secondValue = ((SortableItem) other).sortOrder;
        int result = 0;
        if (firstValue < secondValue) {
            result = -1;
        } else if (firstValue > secondValue) {
            result = 1;
        }
        return result;
    }
}
