// Stands in for me.gujun.android.taggroup.TagGroup of the AndroidTagGroup library (served by no registry here);
// only the members the app calls.
package me.gujun.android.taggroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag group of the AndroidTagGroup library (me.gujun.android.taggroup, not served by a registry):
 * tags laid out in rows that wrap; a click on a tag deletes it, and the trailing input tag turns
 * its text into a new tag on submitTag() or the enter key. Changes go to the OnTagChangeListener.
 */
public class TagGroup extends ViewGroup {

    /** Told about tags the user appended or deleted. */
    public interface OnTagChangeListener {
        void onAppend(TagGroup tagGroup, String tag);

        void onDelete(TagGroup tagGroup, String tag);
    }

    private OnTagChangeListener onTagChangeListener;
    private EditText inputTag;
    private final int spacing;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In this stub the spacing is fixed at 8dp, and no tag styling is read from attrs. The
        // library instead takes its colors, sizes and spacings from its XML attributes.
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
        appendInputTag();
    }

    public void setOnTagChangeListener(OnTagChangeListener listener) {
        this.onTagChangeListener = listener;
    }

    public String[] getTags() {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != inputTag && child instanceof TextView) {
                tags.add(((TextView) child).getText().toString());
            }
        }
        return tags.toArray(new String[0]);
    }

    public void setTags(List<String> tags) {
        setTags(tags.toArray(new String[0]));
    }

    public void setTags(String... tags) {
        removeAllViews();
        inputTag = null;
        for (String tag : tags) {
            appendTag(tag);
        }
        appendInputTag();
    }

    /** Turns the text of the input tag into a tag and starts a new input tag. */
    public void submitTag() {
        if (inputTag == null) {
            return;
        }
        String text = inputTag.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        removeView(inputTag);
        inputTag = null;
        appendTag(text);
        if (onTagChangeListener != null) {
            onTagChangeListener.onAppend(this, text);
        }
        appendInputTag();
    }

    protected void appendTag(CharSequence tag) {
        TextView view = new TextView(getContext());
        view.setText(tag);
        // In this stub, one click deletes the tag. In the library's append mode, the first click
        // only checks the tag, and a second click on the checked tag deletes it.
        view.setOnClickListener(v -> {
            removeView(v);
            if (onTagChangeListener != null) {
                onTagChangeListener.onDelete(this, ((TextView) v).getText().toString());
            }
        });
        if (inputTag != null) {
            addView(view, indexOfChild(inputTag));
        } else {
            addView(view);
        }
    }

    protected void appendInputTag() {
        if (inputTag != null) {
            return;
        }
        inputTag = new EditText(getContext());
        inputTag.setSingleLine(true);
        inputTag.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputTag.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_DONE || enter) {
                submitTag();
                return true;
            }
            return false;
        });
        addView(inputTag);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize;
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            usedWidth = Math.max(usedWidth, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight;
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : Math.min(usedWidth, maxWidth);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
