// Stand-in for me.gujun.android.taggroup:library (TagGroup, a view of tag labels), which no registry here serves.
// Only the members the app uses: the tags are shown as text views in a row.
package me.gujun.android.taggroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagGroup extends LinearLayout {

    public interface OnTagChangeListener {
        void onAppend(TagGroup tagGroup, String tag);

        void onDelete(TagGroup tagGroup, String tag);
    }

    private final List<String> tags = new ArrayList<>();
    private OnTagChangeListener listener;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTagChangeListener(OnTagChangeListener listener) {
        this.listener = listener;
    }

    public String[] getTags() {
        return tags.toArray(new String[0]);
    }

    public void setTags(List<String> tagList) {
        setTags(tagList.toArray(new String[0]));
    }

    public void setTags(String... tagList) {
        removeAllViews();
        tags.clear();
        for (String tag : tagList) {
            tags.add(tag);
            TextView view = new TextView(getContext());
            view.setText(tag);
            addView(view);
        }
        appendInputTag();
    }

    /** The editable tag at the end; the stand-in has none. */
    public void appendInputTag() {
    }
}
