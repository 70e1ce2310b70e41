/*
 * Token input field whose tokens are Person objects. Each token is drawn from the debitor_token
 * layout showing the person's email, and free text typed without picking a suggestion becomes a
 * Person built from that text.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velralor.pos.R;
import com.velralor.pos.common.Person;
import com.tokenautocomplete.TokenCompleteTextView;

public class ContactsCompletionView extends TokenCompleteTextView {

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getViewForObject(Object object) {
        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against the parent gives the token correct layout params, while false keeps it
        // unattached so the token library can place it itself.
        LinearLayout view = (LinearLayout)l.inflate(R.layout.debitor_token, (ViewGroup)ContactsCompletionView.this.getParent(), false);
        ((TextView)view.findViewById(R.id.name)).setText(((Person)object).getEmail());
        return view;
    }


    @Override
    public Object defaultObject(String completionText) {
        // Simple guess whether the text is an email address
        int index = completionText.indexOf('@');
        if (index == -1) {
            return new Person("", "");
        } else {
            // With '@' at index 3, the first three characters fill the first field and the whole
            // text fills the second.
            return new Person(completionText.substring(0, index), completionText);
        }
    }
}
