package app.dispatch;

/**
 * Small holder the app hands between its parts: built around an owner (a context, a fragment or a
 * dialog) that it carries, or, built with a kind, holding the views a tutorial tour found
 * (firstView, secondView, thirdView).
 */
public class AppContextHolder {

    public final int kind;
    public final Object context;
    public final Object data;
    public Object firstView;
    public Object secondView;
    public Object thirdView;

    public AppContextHolder(Object owner) {
        this.kind = 0;
        this.context = owner;
        this.data = owner;
    }

    public AppContextHolder(int kind) {
        this.kind = kind;
        this.context = null;
        this.data = null;
    }
}
