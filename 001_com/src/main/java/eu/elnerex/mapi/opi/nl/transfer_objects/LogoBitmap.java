/*
 * Pairs a logo's name, written as the Name attribute, with its BitmapData child element, built
 * either through the two-argument constructor or by the XML parser through the empty one.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class LogoBitmap {

	@XmlAttribute(name = "Name")
	@Attribute(name = "Name", required = false)
	private String name;

	@XmlElement(name = "BitmapData")
	@Element(name = "BitmapData", required = false)
	private BitmapData bitmapData;

	public LogoBitmap(String name, BitmapData bitmapData) {
		this.name = name;
		this.bitmapData = bitmapData;
	}

	// Necessary for simple parsing
	public LogoBitmap() {
	}

	public String name() {
		return name;
	}

	public BitmapData bitmapData() {
		return bitmapData;
	}

}
