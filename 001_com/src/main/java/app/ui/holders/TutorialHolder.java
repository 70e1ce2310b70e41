package app.ui.holders;

/**
 * What the steps of a tour act on (TutorialCallback): step 20 clicks expand unless blocked is set,
 * step 30 clicks view.
 */
public final class TutorialHolder {
    public boolean blocked;
    public Object view;
    public Object expand;
}
