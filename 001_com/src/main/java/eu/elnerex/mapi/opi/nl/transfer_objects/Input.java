/*
 * Describes one input request as XML: a target device attribute, an optional Command element, a
 * result attribute and a typed input value that is a string, number or boolean. Objects are built
 * through InputBuilder, which collects all six fields and passes them to the private full
 * constructor in one step; the public getters read back only the target and the command.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;

public class Input {

	@XmlAttribute(name = "InDeviceTarget")
	@Attribute(name = "InDeviceTarget", required = false)
	private String inDeviceTarget;

	@XmlElement(name = "Command")
	@Element(name = "Command", required = false)
	private Command command;

	@XmlAttribute(name = "InResult")
	@Attribute(name = "InResult", required = false)
	private String inResult;

	@XmlElement(name = "InString")
	@Element(name = "InString", required = false)
	@Path("InputValue")
	private String inString;

	@XmlElement(name = "InNumber")
	@Element(name = "InNumber", required = false)
	@Path("InputValue")
	private Integer inNumber;

	@XmlElement(name = "InBoolean")
	@Element(name = "InBoolean", required = false)
	@Path("InputValue")
	private Boolean inBoolean;

	public static InputBuilder builder() {
		return new InputBuilder();
	}

	/**
	 * No-argument constructor for the XML binders, which create the object reflectively and then
	 * fill its fields.
	 */
	private Input() {
	}

	private Input(String inDeviceTarget, Command command, String inResult, String inString, Integer inNumber,
			Boolean inBoolean) {
		this.inDeviceTarget = inDeviceTarget;
		this.command = command;
		this.inResult = inResult;
		this.inString = inString;
		this.inNumber = inNumber;
		this.inBoolean = inBoolean;
	}

	public String inDeviceTarget() {
		return inDeviceTarget;
	}

	public Command command() {
		return command;
	}

	public static class InputBuilder {

		private String inDeviceTarget;
		private Command command;
		private String inResult;
		private String inString;
		private Integer inNumber;
		private Boolean inBoolean;

		InputBuilder() {
		}

		/**
		 * Each call creates a new Input from the current settings, so one builder can produce
		 * several objects, and fields never set stay null.
		 */
		public Input build() {
			return new Input(inDeviceTarget, command, inResult, inString, inNumber, inBoolean);
		}

		public InputBuilder command(Command command) {
			this.command = command;
			return this;
		}

		public InputBuilder inBoolean(Boolean inBoolean) {
			this.inBoolean = inBoolean;
			return this;
		}

		public InputBuilder inDeviceTarget(String inDeviceTarget) {
			this.inDeviceTarget = inDeviceTarget;
			return this;
		}

		public InputBuilder inNumber(Integer inNumber) {
			this.inNumber = inNumber;
			return this;
		}

		public InputBuilder inResult(String inResult) {
			this.inResult = inResult;
			return this;
		}

		public InputBuilder inString(String inString) {
			this.inString = inString;
			return this;
		}

		@Override
		public String toString() {
			return "Input.InputBuilder(inDeviceTarget=" + this.inDeviceTarget + ", command=" + this.command
					+ ", inResult=" + this.inResult + ", inString=" + this.inString + ", inNumber=" + this.inNumber
					+ ", inBoolean=" + this.inBoolean + ")";
		}
	}

}
