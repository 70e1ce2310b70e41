/*
 * Offers static helpers that take an application context and a button, text paint, edit text, text
 * view or title page indicator. Every body is empty, so each call returns without changing its
 * argument.
 */
package com.example.fontlib;

import android.content.Context;
import android.text.TextPaint;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.viewpagerindicator.TitlePageIndicator;

public class CustomFont {

	public static void setFontButton(Context appContext, Button button){
	}
	
	public static void setFontTextPaint(Context appContext, TextPaint textPaint){
	}
	
	public static void setFontEditText(Context appContext, EditText editText){
	}
	
	public static void setFontTextView(Context appContext, TextView textView){
	}
	
	public static void setFontTitlePageIndicator(Context appContext, TitlePageIndicator titlePageIndicator){
	}
}
