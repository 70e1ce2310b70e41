/*
 * Puts a checkbox into the action bar and keeps its checked state in status, so the state can be
 * set before the view exists and is applied when onCreateActionView inflates it. Clicks copy the
 * box's state into status and then call the registered listener, if there is one. getView returns
 * null until the view has been created.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.view.ActionProvider;

import com.velralor.pos.R;

public class MyActionBarCheckBox extends ActionProvider 
{

	private Context mContext;
	private CheckBox mCb;
	/**
	 * Holds the checked state whether or not the checkbox exists yet, and seeds the box when it is
	 * inflated.
	 */
	public boolean status = false;


	public MyActionBarCheckBox(Context _mContext)
	{
		super(_mContext);
		mContext = _mContext;
	}

	public CheckBox getView()
	{
		return mCb;
	}

	@Override
	public View onCreateActionView()
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.actionbar_cb_layout, null);

		mCb = (CheckBox)view.findViewById(R.id.cb_actionbar_sort);
		mCb.setChecked(status);

		mCb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// status is updated before the listener runs, so the listener sees the new state.
				status = mCb.isChecked();
				if(MyActionBarCheckBox.this.mOnMyCheckBoxClickListener != null)
				{
					MyActionBarCheckBox.this.mOnMyCheckBoxClickListener.onMyCheckBoxClick(v);
				}
			}
		});
		return view;
	}


	/**
	 * Works before inflation: only status changes, and the box picks it up in onCreateActionView.
	 */
	public void setChecked(boolean checked)
	{
		if(mCb != null)
			mCb.setChecked(checked);
		status = checked;
	}



	private OnMyCheckBoxClickListener	mOnMyCheckBoxClickListener;

	public interface OnMyCheckBoxClickListener
	{
		void onMyCheckBoxClick(View v);
	}

	public void setOnMyCheckBoxClickListener(OnMyCheckBoxClickListener listener)
	{
		mOnMyCheckBoxClickListener = listener;
	}

}
