/*
 * Builds one table's button as a FrameLayout: one sub-button per CZiel, with a centered name label
 * on top. Square entries sit side by side and share the table width. A circle entry takes the full
 * width and height. Sizes come from ScreenDimensions, using the first entry's size and either the
 * graphical or the plain widths. Clicks and long clicks on sub-buttons go to the two listener
 * interfaces, and each sub-button carries its CZiel as its tag. setNewState later refreshes the
 * sub-buttons in the same child order.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velralor.pos.common.CZiel;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.ScreenDimensions;

import java.util.ArrayList;
import java.util.Iterator;

public class TableButton extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    private onIntTableClickListener mClicklistener;
    private onIntTableLongClickListener mLongClicklistener;

    public TableButton(final Context context, ArrayList<CZiel> zlist, Bitmap iconNichtBezahlt, Bitmap iconBezahlt, Bitmap iconNichtBearbeitet, onIntTableClickListener onclickListener, onIntTableLongClickListener onlongClickListener, boolean graphicalLayout) {
        super(context);
        this.setChildrenDrawingOrderEnabled(true);

        // The first entry sets the table size and the label text. An empty list throws
        // IndexOutOfBoundsException here.
        CZiel z = zlist.get(0);

        ScreenDimensions screenDim = ScreenDimensions.getInstance(context);
        int top_width, table_width;

        if (graphicalLayout) {
            top_width = screenDim.getGraphicalBtWidth(0);
            table_width = screenDim.getGraphicalBtWidth(z.size);
        } else {
            top_width = screenDim.getBtWidth(0);
            table_width = screenDim.getBtWidth(z.size);
        }

        this.mClicklistener = onclickListener;
        this.mLongClicklistener = onlongClickListener;

        ConfigFile configFile = ConfigFile.getInstance(context.getApplicationContext());
        // When true, unprocessed entries are not highlighted, so only unpaid ones are.
        boolean unbearbeitetNotHighlighted = configFile
                .getBooleanValue("unbearbeitetNotHighlighted");

        int count = zlist.size();
        int btnr = 0;
        // Höhe bleibt nach einem Kreis-Button auf der Tischbreite
        int sub_height = top_width;

        for (Iterator<CZiel> it = zlist.iterator(); it.hasNext(); btnr++) {
            TableSubButton b;
            CZiel sziel = it.next();
            int sub_width = 0;
            int left_margin = 0;

            // An entry is highlighted when it is unpaid, or when it is unprocessed and the config
            // flag is off.
            boolean highlight_ziel = sziel.bezahlt == 0 || (!sziel.bearbeitet && !unbearbeitetNotHighlighted);

            if (sziel.type == 0) {
                TableSquareButton sb = new TableSquareButton(context, count, sziel.tischSplitIdx, sziel.tischSplitSize, iconNichtBezahlt, iconBezahlt, iconNichtBearbeitet, unbearbeitetNotHighlighted);
                // Inner margins are taken off before dividing, and integer division drops the
                // remainder. For example, with table_width 300, count 3 and subMargin 6, the width
                // is (300-12)/3 = 96 and the left margins are 0, 102 and 204.
                sub_width = (table_width - (count - 1) * screenDim.getSubMargin()) / count; //Platz für Margins innen abziehen
                left_margin = (sub_width + screenDim.getSubMargin()) * btnr;
                sb.setBackgroundResource(sb.getBackgroundResource(false, highlight_ziel, btnr, count));
                b = sb;
            } else {  //CIRCLE BUTTONS
                TableCircleButton cb = new TableCircleButton(context, count, sziel.tischSplitIdx, sziel.tischSplitSize, iconNichtBezahlt, iconBezahlt, iconNichtBearbeitet, unbearbeitetNotHighlighted, this, top_width);
                // sub_height keeps this value for the later entries and for the outer layout
                // height below.
                sub_height = table_width;
                sub_width = table_width;
                b = cb;
            }

            // Listeners read the entry back from this tag.
            b.setTag(sziel);
            b.setOnClickListener(this);
            b.setOnLongClickListener(this);
            // The size is set on the sub-button itself and also in its layout params.
            b.setHeight(sub_height);
            b.setWidth(sub_width);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    sub_width, sub_height);
            flp.leftMargin = left_margin;

            this.addView(b, flp);
        }

        //Create Text
        TextView t = new TextView(context);

        String name = zlist.get(0).kurzname;
        // Raises the label above the sub-buttons so it is drawn over them.
        t.setTranslationZ(30);
        int textStyleID;
        int nlen;

        // Style-Ressourcen für Tischtexte
        int textstyle_small = graphicalLayout ? 2132017612 : 2132017611;
        int textstyle_medium = graphicalLayout ? 2132017610 : 2132017609;


        // The default style, kept for short names or for a size that is not 0, 1 or 2.
        textStyleID = graphicalLayout ? 2132017608 : 2132017607;

        /* Schriftarten je nach Größe skalieren:
         * -) Size 0: > 5 Kürzel klein (> 7 gekürzt), > 3 Kürzel mittel
         * -) Size 1: > 8 Kürzel klein (> 12 gekürzt), > 6 Kürzel mittel
         * -) Size 2: > 11 Kürzel klein (> 17 gekürzt), > 9 Kürzel mittel
         * */
        nlen = name.length();
        //Schriftgröße nach Tischgröße und Namenslänge anpassen
        switch (zlist.get(0).size) {
            // For example, "Terrasse12" (10 characters) at size 0 is longer than 7, so it gets the
            // small style and is cut to "Terrass" plus an ellipsis. A 5-character name gets the
            // medium style.
            case 0:
            {
                if (nlen > 7) {
                    textStyleID = textstyle_small;
                    String part = name.substring(0, 7);
                    name = part + "\u2026";
                } else if (nlen > 5) {
                    textStyleID = textstyle_small;
                } else if (nlen > 3) {
                    textStyleID = textstyle_medium;
                }
            }
            break;
            case 1:
            {
                if (nlen > 12) {
                    textStyleID = textstyle_small;
                    String part = name.substring(0, 12);
                    name = part + "\u2026";
                } else if (nlen > 8) {
                    textStyleID = textstyle_small;
                } else if (nlen > 6) {
                    textStyleID = textstyle_medium;
                }
            }
            break;
            case 2:
            {
                if (nlen > 17) {
                    textStyleID = textstyle_small;
                    String part = name.substring(0, 17);
                    name = part + "\u2026";
                } else if (nlen > 11) {
                    textStyleID = textstyle_small;
                } else if (nlen > 9) {
                    textStyleID = textstyle_medium;
                }
            }
            break;
        }

        t.setTextAppearance(context, textStyleID);
        t.setText(name);
        // Measuring with unspecified specs gives the label's natural size. Its height becomes the
        // layout height, and its width is capped at the table width below.
        t.measure(0, 0);
        t.setMaxLines(1);
        int th = t.getMeasuredHeight();
        int tw = t.getMeasuredWidth();
        FrameLayout.LayoutParams tflp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, th);
        if (tw > table_width) {
            t.setWidth(table_width);
            tflp.width = table_width;
        }
        tflp.gravity = Gravity.CENTER;
        t.setGravity(Gravity.CENTER);
        this.addView(t, tflp);

        // The height is the last sub_height: the table width if any entry was a circle, otherwise
        // the value from getGraphicalBtWidth(0) or getBtWidth(0).
        this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, sub_height));
    }

    public void onClick(View v) {
        // Listeners are attached only to TableSubButton children, so the cast holds. The click
        // listener must be non-null.
        mClicklistener.onIntTableClick((TableSubButton) v);
    }

    @Override
    public boolean onLongClick(View view) {
        return mLongClicklistener.onIntTableLongClick((TableSubButton) view);
    }

    /**
     * Walks the children in insertion order and skips the label. It assigns list entries in the
     * same order as the constructor, so zlist needs at least as many entries as there are
     * sub-buttons.
     */
    public void setNewState(ArrayList<CZiel> zlist) {
        int sbutton = 0;

        for (int it = 0; it < this.getChildCount(); it++) {
            View mview = this.getChildAt(it);
            if (mview instanceof TableSubButton) {
                TableSubButton btn = (TableSubButton) mview;
                CZiel ziel = zlist.get(sbutton++);
                btn.setTag(ziel);
                btn.setNewState(ziel.bezahlt, ziel.bearbeitet);
            }
        }
    }

    public interface onIntTableClickListener {
        void onIntTableClick(TableSubButton v);
    }

    public interface onIntTableLongClickListener {
        boolean onIntTableLongClick(TableSubButton v);
    }


}
