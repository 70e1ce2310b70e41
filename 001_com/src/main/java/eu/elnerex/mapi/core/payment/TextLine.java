/*
 * Holds one line of text with its height and width formatting and an optional menu item.
 */
package eu.elnerex.mapi.core.payment;

import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * A single textline with its formatting.
 */
@ToString
@Getter
@Accessors(fluent = true)
public class TextLine {

	private String text;
	private TextlineFormatting height;
	private TextlineFormatting width;
	private String menuItem;

	public TextLine(String text, TextlineFormatting height, TextlineFormatting width, String menuItem) {
		this.text = text;
		this.height = height;
		this.width = width;
		this.menuItem = menuItem;
	}


	/**
	 * Leaves menuItem null; PaymentReceipt's builder uses this form with SINGLE for both sizes.
	 */
	public TextLine(String text, TextlineFormatting height, TextlineFormatting width) {
		this.text = text;
		this.height = height;
		this.width = width;
	}

	/**
	 * Sets both height and width to SINGLE; menuItem stays null.
	 */
	public TextLine(String text) {
		this.text = text;
		this.height = TextlineFormatting.SINGLE;
		this.width = TextlineFormatting.SINGLE;
	}

	/**
	 * Get-prefixed duplicates of the fluent accessors generated by the annotations.
	 */
	public String getText() {
		return text;
	}

	public TextlineFormatting getHeight() {
		return height;
	}

	public TextlineFormatting getWidth() {
		return width;
	}

	public String getMenuItem() {
		return menuItem;
	}
}
