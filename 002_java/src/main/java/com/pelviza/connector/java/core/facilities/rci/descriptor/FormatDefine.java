package com.pelviza.connector.java.core.facilities.rci.descriptor;

/**
 * A named format in a query_descriptor document: children that several descriptors or elements
 * share by naming it in their format attribute.
 */
public class FormatDefine extends AbstractXMLElement {

	private String name;

	public FormatDefine(QueryDescriptor queryDescriptor) {
		super(queryDescriptor);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return "<format_define" + (name != null ? " name='" + name + "'" : "") + " >" + childrenToString(this)
				+ "</format_define>";
	}

	/**
	 * Writes the children of the element, grouped by kind as Descriptor writes them.
	 */
	static String childrenToString(AbstractXMLElement element) {
		StringBuffer sb = new StringBuffer();
		java.util.Vector[] lists = {element.getAttributes(), element.getElements(), element.getDescriptors(),
				element.getFormatDefines(), element.getConditionals(), element.getErrors(), element.getValues()};
		for (int i = 0; i < lists.length; i++) {
			for (int j = 0; lists[i] != null && j < lists[i].size(); j++)
				sb.append(lists[i].elementAt(j).toString());
		}
		return sb.toString();
	}
}
