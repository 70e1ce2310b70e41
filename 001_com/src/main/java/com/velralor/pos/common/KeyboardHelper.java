/*
 * Shows or hides the soft keyboard for a view through InputMethodManager, once at once and once
 * more from a Runnable posted to the view. The posted attempt runs after pending UI work, which
 * helps when the view is not ready at call time. Failures are ignored, and a null view does
 * nothing.
 */
package com.velralor.pos.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper 
{
    public static void toggleKeyboard(final Context ctx, final View view, final boolean show)
    {
    	if (view != null)
		{
    		try
    		{
				if (show)
					((InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
				else
					((InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    		}
    		catch (final Exception ex)
    		{
    		}

			view.post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (show)
							((InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
						else
							((InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					catch (final Exception ex)
					{
					}
				}
			});
		}
    }
}
