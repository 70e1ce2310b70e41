/*
 * Returns a context that carries the view's materialThemeOverlay style by wrapping it in a
 * ContextThemeWrapper, or returns the given context unchanged when no overlay is set or the
 * context is already a wrapper for that overlay. When it wraps, a theme set on the view itself
 * through the platform or app theme attribute is applied on top of the overlay.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.velralor.pos.R;

public abstract class ThemeContextHelper
{
    /**
     * Index 0 is the platform theme attribute and index 1 the app one; the platform value wins
     * when both are set.
     */
    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};
    
    public static Context wrapWithTheme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        int wrapStyleId;
        
        TypedArray overlayArray = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        wrapStyleId = overlayArray.getResourceId(0, 0);
        overlayArray.recycle();
        
        // wrap only when an overlay is set and the context does not already carry it
        if (wrapStyleId != 0 && !(context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == wrapStyleId))
        {
            ContextThemeWrapper wrapTheme = new ContextThemeWrapper(context, wrapStyleId);
            
            TypedArray themeArray = context.obtainStyledAttributes(attrs, themeAttrs);
            int themeId = themeArray.getResourceId(0, 0);
            int appTheme = themeArray.getResourceId(1, 0);
            themeArray.recycle();
            
            int finalTheme = themeId != 0 ? themeId : appTheme;
            if (finalTheme != 0) {
                // Applying with force true lets the view's own theme override values the overlay
                // set.
                wrapTheme.getTheme().applyStyle(finalTheme, true);
            }
            return wrapTheme;
        }
        
        return context;
    }
}
