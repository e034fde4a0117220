/*
 * Describes one attribute in a descriptor tree: its name, description and default value, plus
 * type, min, max and value, which are inherited because they are not declared here. toString
 * writes it as an attr tag that lists each non-null field as a quoted pair, followed by its child
 * values, elements, descriptors, conditionals and errors.
 */
package com.pelviza.connector.java.core.facilities.rci.descriptor;

public class Attribute extends AbstractValidatableXMLElement {
	
	private String name;
	private String description;
	private String defValue;
	
	public Attribute(QueryDescriptor queryDescriptor) {
		super(queryDescriptor);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDefValue() {
		return defValue;
	}
	
	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}
	
	public String toString() {
		String string = "<attr";
		if (name != null)
			string += " name='" + name + "'";
		if (description != null)
			string += " desc='" + description + "'";
		if (defValue != null)
			string += " default='" + defValue + "'";
		if (type != null)
			string += " type='" + type + "'";
		if (min != null)
			string += " min='" + min + "'";
		if (max != null)
			string += " max='" + max + "'";
		if (value != null)
			string += " value='" + value + "'";
		// Unlike RCIRequestElement, the tag is never self-closing: an attribute with only a name
		// of "id" renders as "<attr name='id' ></attr>".
		string += " >";
		
		// Children are grouped by kind in this fixed order, not in the order they were added
		// across kinds.
		if (values != null && values.size() > 0) {
			for (int i = 0; i < values.size(); i++)
				string += ((Value)values.elementAt(i)).toString();
		}
		
		if (elements != null && elements.size() > 0) {
			for (int i = 0; i < elements.size(); i++)
				string += ((Element)elements.elementAt(i)).toString();
		}
		
		if (descriptors != null && descriptors.size() > 0) {
			for (int i = 0; i < descriptors.size(); i++)
				string += ((Descriptor)descriptors.elementAt(i)).toString();
		}
		
		if (conditionals != null && conditionals.size() > 0) {
			for (int i = 0; i < conditionals.size(); i++)
				string += ((Conditional)conditionals.elementAt(i)).toString();
		}
		
		if (errors != null && errors.size() > 0) {
			for (int i = 0; i < errors.size(); i++)
				string += ((DescriptorError)errors.elementAt(i)).toString();
		}
		
		string += "</attr>";
		return string;
	}
}
