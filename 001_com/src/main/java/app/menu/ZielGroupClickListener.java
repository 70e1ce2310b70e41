/*
 * Opens HappyHourFragment's time picker for one of its four time views, chosen by kind: 0
 * fromView, 1 toView, 2 fromSecView, and any other value toSecView.
 */
package app.menu;

import android.view.View;

public final class ZielGroupClickListener implements View.OnClickListener
{
    public final int kind;
    public final HappyHourFragment owner;

    public ZielGroupClickListener(HappyHourFragment owner, int kind) // 0 for from, 1 for to, 2 for secFrom, 3 for secTo
    {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (kind)
        {
            case 0:
                HappyHourFragment.showTimePicker(owner, owner.fromView);
                break;
            case 1:
                HappyHourFragment.showTimePicker(owner, owner.toView);
                break;
            case 2:
                HappyHourFragment.showTimePicker(owner, owner.fromSecView);
                break;
            // Any kind outside 0 to 2 lands here, including 3.
            default:
                HappyHourFragment.showTimePicker(owner, owner.toSecView);
                break;
        }
    }
}
