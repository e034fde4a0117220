/*
 * A node in a tree of named elements, each holding optional text, attributes and child elements.
 * Parsing code builds the tree by calling addElement, which also sets the child's parent link, so
 * a parser can climb back up when an element closes. Lookups by name scan in insertion order and
 * return the first exact, case-sensitive match, so with duplicate names only the first one is
 * reachable. toString renders the node and its whole subtree back as markup.
 */
package com.pelviza.connector.java.core.facilities.rci;

import java.util.Vector;

public class RCIRequestElement {
	
	private String name;
	
	private String value;
	
	/**
	 * Created on the first addAttribute call, so getAttributes returns null, not an empty Vector,
	 * until then; the same holds for elements and getElements.
	 */
	private Vector attributes;
	
	private Vector elements;
	
	/**
	 * Null for a root node; otherwise set by the parent's addElement.
	 */
	private RCIRequestElement parent;
	
	public RCIRequestElement() {
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public Vector getAttributes() {
		return attributes;
	}
	
	public RCIRequestAttribute getAttribute(String name) {
		if (attributes == null)
			return null;
		
		for (int i = 0; i < attributes.size(); i++) {
			RCIRequestAttribute attribute = (RCIRequestAttribute)attributes.elementAt(i);
			// Matching uses equals, so it is case-sensitive: "Id" does not find an attribute named
			// "id".
			if (attribute.getName().equals(name))
				return attribute;
		}
		
		return null;
	}
	
	public void addAttribute(RCIRequestAttribute attribute) {
		if (attributes == null)
			attributes = new Vector();
		attributes.addElement(attribute);
	}
	
	public boolean hasAttributes() {
		if (attributes == null)
			return false;
		if (attributes.size() > 0)
			return true;
		return false;
	}
	
	public boolean hasAttribute(String name) {
		if (getAttribute(name) != null)
			return true;
		return false;
	}
	
	public String getAttributeValue(String name) {
		RCIRequestAttribute attribute = getAttribute(name);
		if (attribute == null)
			return null;
		return attribute.getValue();
	}
	
	public Vector getElements() {
		return elements;
	}
	
	public RCIRequestElement getElement(String name) {
		if (elements == null)
			return null;
		
		for (int i = 0; i < elements.size(); i++) {
			RCIRequestElement element = (RCIRequestElement)elements.elementAt(i);
			if (element.getName().equals(name))
				return element;
		}
		
		return null;
	}
	
	public void addElement(RCIRequestElement element) {
		if (elements == null)
			elements = new Vector();
		// The parent link is set here, so nodes added through addElement can be walked upward with
		// getParent.
		element.setParent(this);
		elements.addElement(element);
	}
	
	public boolean hasElements() {
		if (elements == null)
			return false;
		if (elements.size() > 0)
			return true;
		return false;
	}
	
	public RCIRequestElement getParent() {
		return parent;
	}
	
	public void setParent(RCIRequestElement parent) {
		this.parent = parent;
	}
	
	public String toString() {
		String string = "<" + name;
		if (hasAttributes()) {
			for (int i = 0; i < attributes.size(); i++)
				string += " " + ((RCIRequestAttribute)attributes.elementAt(i)).toString();
		}
		// Only a node with no children and a null value becomes self-closing: name "item" gives
		// "<item />", while value "5" gives "<item >5</item>".
		if (!hasElements() && value == null) {
			string += " />";
			return string;
		} else {
			string += " >";
		}
		// Text is written before any child elements.
		if (value != null)
			string += value;
		if (hasElements()) {
			for (int i = 0; i < elements.size(); i++)
				string += ((RCIRequestElement)elements.elementAt(i)).toString();
		}
		string += "</" + name + ">";
		return string;
	}
}
