/*
 * Plain mutable holder for one category: a numeric id, its display text, and whether it is
 * selected.
 */
package com.viewpagerindicator;

public class Category {
    public long id;
    public String category;
    public boolean selected;

    public Category(long id, boolean selected, String category) {
        this.id = id;
        this.selected = selected;
        this.category = category;
    }
}
