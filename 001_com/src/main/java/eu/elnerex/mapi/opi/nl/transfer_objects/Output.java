/*
 * Models the output sent to one device: attributes for target, copy count, ticket type and result,
 * plus optional text lines, display texts, an e-receipt link, logos and barcodes. Every attribute
 * is stored as raw text, so the XML holds exactly what was set; the builder converts enums and
 * numbers to that text, and the getters convert it back on each call. The getters for target and
 * result throw when their text is missing or unknown, while ticket type and copy count fall back
 * to defaults. Objects come from OutputBuilder or from the XML binders through the private empty
 * constructor.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.core.DisplayText;
import eu.elnerex.mapi.opi.core.MainText;
import eu.elnerex.mapi.opi.core.util.UsefulMethods;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

/**
 * Under an Output element is sent the data for a specific output device.
 */

public class Output {

	@XmlAttribute(name = "OutDeviceTarget")
	@Attribute(name = "OutDeviceTarget", required = false)
	private String outDeviceTarget;

	@XmlAttribute(name = "ReceiptCopies")
	@Attribute(name = "ReceiptCopies", required = false)
	private String receiptCopies;

	@XmlAttribute(name = "TicketType")
	@Attribute(name = "TicketType", required = false)
	private String ticketType;

	@XmlAttribute(name = "OutResult")
	@Attribute(name = "OutResult", required = false)
	private String outResult;

	/**
	 * Inline: each TextLine element sits directly under Output with no wrapping list element.
	 */
	@XmlElement(name = "TextLine")
	@ElementList(entry = "TextLine", inline = true, required = false)
	private List<TextLine> textLines;

	@XmlElement(name = "MainText")
	@Element(name = "MainText", required = false)
	private MainText mainText;

	@XmlElement(name = "SubText")
	@Element(name = "SubText", required = false)
	private DisplayText subText;

	@XmlElement(name = "E-ReceiptUrl")
	@Element(name = "E-ReceiptUrl", required = false)
	private EReceipt eReceipt;

	@XmlElement(name = "Logo")
	@Element(name = "Logo", required = false)
	private String logo;

	@XmlElement(name = "LogoBitmap")
	@Element(name = "LogoBitmap", required = false)
	private LogoBitmap logoBitmap;

	@XmlElement(name = "BarcodeBitmap")
	@Element(name = "BarcodeBitmap", required = false)
	private BarcodeBitmap barcodeBitmap;

	@XmlElement(name = "BarCode")
	@Element(name = "BarCode", required = false)
	private BarCode barCode;

	/**
	 * Sets the first eight fields and leaves logo, logo bitmap, barcode bitmap and barcode null.
	 */
	private Output(final String outDeviceTarget, final String receiptCopies, final String ticketType,
			final String outResult, final List<TextLine> textLines, final MainText mainText, final DisplayText subText,
			final EReceipt eReceipt) {

		this.outDeviceTarget = outDeviceTarget;
		this.receiptCopies = receiptCopies;
		this.ticketType = ticketType;
		this.outResult = outResult;
		this.textLines = textLines;
		this.mainText = mainText;
		this.subText = subText;
		this.eReceipt = eReceipt;

	}

	public Output(final String outDeviceTarget, final String receiptCopies, final String ticketType,
			final String outResult, final List<TextLine> textLines, final MainText mainText, final DisplayText subText,
			final EReceipt eReceipt, String logo, LogoBitmap logoBitmap, BarcodeBitmap barcodeBitmap,
			BarCode barCode) {

		this.outDeviceTarget = outDeviceTarget;
		this.receiptCopies = receiptCopies;
		this.ticketType = ticketType;
		this.outResult = outResult;
		this.textLines = textLines;
		this.mainText = mainText;
		this.subText = subText;
		this.eReceipt = eReceipt;
		this.logo = logo;
		this.logoBitmap = logoBitmap;
		this.barcodeBitmap = barcodeBitmap;
		this.barCode = barCode;

	}

	private Output() {
	}

	/**
	 * Throws NoSuchElementException when the attribute is absent or not one of the known target
	 * texts.
	 */
	public OutDeviceTargetType outDeviceTarget() {
		return OutDeviceTargetType.findByValue(outDeviceTarget).orElseThrow();
	}

	// -1 when no receipt copies are given
	public int receiptCopies() {
		// Parses the stored text, so "2" gives 2; text that is not a whole number makes
		// Integer.parseInt throw NumberFormatException.
		return UsefulMethods.notAnEmptyString(receiptCopies) ? Integer.parseInt(receiptCopies) : -1;
	}

	public TicketType ticketType() {
		// An absent attribute falls back to CUSTOMER_RECEIPT, matching the builder, which never
		// writes that type.
		return TicketType.findByValue(ticketType).orElse(TicketType.CUSTOMER_RECEIPT);
	}

	public OutResultType outResult() {
		// Throws NoSuchElementException when OutResult is absent or unknown.
		return OutResultType.findByValue(outResult).orElseThrow();
	}

	public List<TextLine> textLines() {
		// Passes the stored list through UsefulMethods.unmodifiableList instead of returning the
		// field directly.
		return UsefulMethods.unmodifiableList(textLines);
	}

	public MainText mainText() {
		return mainText;
	}

	public DisplayText subText() {
		return subText;
	}

	public EReceipt eReceipt() {
		return eReceipt;
	}

	public LogoBitmap logoBitmap() {
		return logoBitmap;
	}

	public BarcodeBitmap barcodeBitmap() {
		return barcodeBitmap;
	}

	public BarCode barCode() {
		return barCode;
	}

	public static OutputBuilder builder() {
		return new OutputBuilder();
	}

	public static class OutputBuilder {

		private String outDeviceTarget;
		private String receiptCopies;
		private String ticketType;
		private String outResult;
		private List<TextLine> textLines;
		private MainText mainText;
		private DisplayText subText;
		private EReceipt eReceipt;
		private String logo;
		private LogoBitmap logoBitmap;
		private BarcodeBitmap barcodeBitmap;
		private BarCode barCode;

		OutputBuilder() {
		}

		public OutputBuilder barCode(BarCode barCode) {
			this.barCode = barCode;
			return this;
		}

		public OutputBuilder barcodeBitmap(BarcodeBitmap barcodeBitmap) {
			this.barcodeBitmap = barcodeBitmap;
			return this;
		}

		/**
		 * Each call creates a new Output from the current settings through the full public
		 * constructor; fields never set stay null.
		 */
		public Output build() {
			return new Output(outDeviceTarget, receiptCopies, ticketType, outResult, textLines, mainText, subText,
					eReceipt, logo, logoBitmap, barcodeBitmap, barCode);
		}

		public OutputBuilder eReceipt(EReceipt eReceipt) {
			this.eReceipt = eReceipt;
			return this;
		}

		public OutputBuilder logo(String logo) {
			this.logo = logo;
			return this;
		}

		public OutputBuilder logoBitmap(LogoBitmap logoBitmap) {
			this.logoBitmap = logoBitmap;
			return this;
		}

		public OutputBuilder mainText(MainText mainText) {
			this.mainText = mainText;
			return this;
		}

		public OutputBuilder subText(DisplayText subText) {
			this.subText = subText;
			return this;
		}

		@Override
		public String toString() {
			return "Output.OutputBuilder(outDeviceTarget=" + this.outDeviceTarget + ", receiptCopies="
					+ this.receiptCopies + ", ticketType=" + this.ticketType + ", outResult=" + this.outResult
					+ ", textLines=" + this.textLines + ", mainText=" + this.mainText + ", subText=" + this.subText
					+ ", eReceipt=" + this.eReceipt + ", logo=" + this.logo + ", logoBitmap=" + this.logoBitmap
					+ ", barcodeBitmap=" + this.barcodeBitmap + ", barCode=" + this.barCode + ")";
		}

		public OutputBuilder outDeviceTarget(OutDeviceTargetType outDeviceTarget) {
			// A null target throws NullPointerException here, when value() is called.
			this.outDeviceTarget = outDeviceTarget.value();
			return this;
		}

		public OutputBuilder receiptCopies(int receiptCopies) {
			// Stored as text for the attribute, e.g. 3 becomes "3", which receiptCopies() parses
			// back to 3.
			this.receiptCopies = String.valueOf(receiptCopies);
			return this;
		}

		// The customer receipt is the default and is left out of the XML
		public OutputBuilder ticketType(TicketType ticketType) {
			// Passing CUSTOMER_RECEIPT after another type leaves that earlier type in place, and a
			// null argument passes this test and then throws NullPointerException.
			if (ticketType != TicketType.CUSTOMER_RECEIPT)
				this.ticketType = ticketType.value();
			return this;
		}

		public OutputBuilder outResult(OutResultType outResult) {
			// A null result throws NullPointerException when value() is called.
			this.outResult = outResult.value();
			return this;
		}

		public OutputBuilder textLines(String[] textLines) {
			// Replaces any earlier lines with a new list holding one TextLine per string, so {"A",
			// "B"} gives two lines; a null array throws NullPointerException in the loop.
			this.textLines = new ArrayList<>();
			for (var tl : textLines)
				this.textLines.add(new TextLine(tl));
			return this;
		}

	}

}
