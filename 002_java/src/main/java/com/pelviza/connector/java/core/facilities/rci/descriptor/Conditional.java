package com.pelviza.connector.java.core.facilities.rci.descriptor;

/**
 * A conditional part of a query_descriptor document: its children apply when the named setting has
 * the given value.
 */
public class Conditional extends AbstractValidatableXMLElement {

	private String name;

	public Conditional(QueryDescriptor queryDescriptor) {
		super(queryDescriptor);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return "<conditional" + (name != null ? " name='" + name + "'" : "") + (value != null ? " value='" + value + "'" : "")
				+ (type != null ? " type='" + type + "'" : "") + " >" + FormatDefine.childrenToString(this) + "</conditional>";
	}
}
