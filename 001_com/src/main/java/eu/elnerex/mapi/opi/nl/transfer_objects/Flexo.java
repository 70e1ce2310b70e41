/*
 * Holds a script launch request as XML: two attributes name the service and the script, and each
 * Param child becomes one list entry. Values arrive only through the XML binders, since the class
 * has getters but no setters or constructor arguments.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

import java.util.List;

/**
 * Information for starting a script: service name, script name and the
 * parameters passed to it.
 */
public class Flexo {

	@XmlAttribute(name = "ServiceName")
	@Attribute(name = "ServiceName", required = false)
	private String serviceName;

	@XmlAttribute(name = "ScriptName")
	@Attribute(name = "ScriptName", required = false)
	private String scriptName;

	/**
	 * Inline: Param elements sit directly under this element with no wrapping list element.
	 */
	@XmlElement(name = "Param")
	@ElementList(entry = "Param", inline = true, required = false)
	private List<Param> param;

	public String serviceName() {
		return serviceName;
	}

	public String scriptName() {
		return scriptName;
	}

	public List<Param> param() {
		return param;
	}

}
