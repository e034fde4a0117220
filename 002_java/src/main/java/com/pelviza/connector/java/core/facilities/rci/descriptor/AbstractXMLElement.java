package com.pelviza.connector.java.core.facilities.rci.descriptor;

import com.pelviza.connector.java.core.utils.StringUtils;

import java.util.Vector;

/**
 * Represents an abstract XML element in the DOM object.
 */
public abstract class AbstractXMLElement {
	
	protected QueryDescriptor queryDescriptor;
	
	protected AbstractXMLElement parent;
	protected Vector attributes;
	protected Vector errors;
	protected Vector descriptors;
	protected Vector elements;
	protected Vector conditionals;
	protected Vector formatDefines;
	protected Vector values;
	
	/**
	 * Constructor.
	 * 
	 * @param queryDescriptor The QueryDescriptor object of this element.
	 */
	public AbstractXMLElement(QueryDescriptor queryDescriptor) {
		this.queryDescriptor = queryDescriptor;
	}

	/**
	 * Returns the query descriptor object of this element.
	 * 
	 * @return The query descriptor object of this element.
	 */
	public QueryDescriptor getQueryDescriptor() {
		return queryDescriptor;
	}

	/**
	 * Returns the parent of this XML element.
	 * 
	 * @return The parent of this XML element.
	 */
	public AbstractXMLElement getParent() {
		return parent;
	}
	
	/**
	 * Sets this XML element's parent.
	 * 
	 * @param parent The parent of this XML element.
	 */
	public void setParent(AbstractXMLElement parent) {
		this.parent = parent;
	}

	/**
	 * Returns all the element children of this element.
	 * 
	 * @return All the element children of this element.
	 */
	public Vector getElements() {
		return elements;
	}
	
	/**
	 * Adds an element child to this element.
	 * 
	 * @param element The element child to add to this element.
	 */
	public void addElement(Element element) {
		if (elements == null)
			elements = new Vector();
		element.setParent(this);
		elements.addElement(element);
	}
	
	/**
	 * Returns the element with the given name in this element.
	 * 
	 * @param name The name of the element to retrieve.
	 * 
	 * @return The element with the given name, {@code null} if no element 
	 *         matches the given name.
	 *         
	 * @see java.util.Vector
	 */
	public Element getElement(String name) {
		if (elements == null)
			return null;
		for (int i = 0; i < elements.size(); i++) {
			Element element = (Element)elements.elementAt(i);
			if (StringUtils.equalsIgnoreCase(element.getName(), name))
				return element;
		}
		return null;
	}

	/**
	 * Returns all the conditional children of this element.
	 * 
	 * @return All the conditional children of this element.
	 */
	public Vector getConditionals() {
		return conditionals;
	}
	
	/**
	 * Adds a conditional child to this element.
	 * 
	 * @param conditional The conditional child to add to this element.
	 */
	public void addConditional(Conditional conditional) {
		if (conditionals == null)
			conditionals = new Vector();
		conditional.setParent(this);
		conditionals.addElement(conditional);
	}
	
	/**
	 * Returns the conditional with the given name in this element.
	 * 
	 * @param name The name of the conditional to retrieve.
	 * 
	 * @return The conditional with the given name, {@code null} if no
	 *         conditional matches the given name.
	 *         
	 * @see java.util.Vector
	 */
	public Conditional getConditional(String name) {
		if (conditionals == null)
			return null;
		for (int i = 0; i < conditionals.size(); i++) {
			Conditional conditional = (Conditional)conditionals.elementAt(i);
			if (StringUtils.equalsIgnoreCase(conditional.getName(), name))
				return conditional;
		}
		return null;
	}

	/**
	 * Returns all the attribute children of this element.
	 * 
	 * @return All the attribute children of this element.
	 */
	public Vector getAttributes() {
		return attributes;
	}
	
	/**
	 * Adds an attribute child to this element.
	 * 
	 * @param attribute The attribute child to add to this element.
	 */
	public void addAttribute(Attribute attribute) {
		if (attributes == null)
			attributes = new Vector();
		attribute.setParent(this);
		attributes.addElement(attribute);
	}
	
	/**
	 * Returns the attribute with the given name in this element.
	 * 
	 * @param name The name of the attribute to retrieve.
	 * 
	 * @return The attribute with the given name, {@code null} if no
	 *         attribute matches the given name.
	 *         
	 * @see java.util.Vector
	 */
	public Attribute getAttribute(String name) {
		if (attributes == null)
			return null;
		for (int i = 0; i < attributes.size(); i++) {
			Attribute attribute = (Attribute)attributes.elementAt(i);
			if (StringUtils.equalsIgnoreCase(attribute.getName(), name))
				return attribute;
		}
		return null;
	}
	
	/**
	 * Returns all the error children of this element.
	 * 
	 * @return All the error children of this element.
	 */
	public Vector getErrors() {
		return errors;
	}
	
	/**
	 * Adds an error child to this element.
	 * 
	 * @param error The error child to add to this element.
	 */
	public void addError(DescriptorError error) {
		if (errors == null)
			errors = new Vector();
		error.setParent(this);
		errors.addElement(error);
	}
	
	/**
	 * Returns the error with the given ID in this element.
	 * 
	 * @param id The ID of the error to retrieve.
	 * 
	 * @return The error with the given ID, {@code null} if no
	 *         error matches the given ID.
	 *         
	 * @see java.util.Vector
	 */
	public DescriptorError getError(String id) {
		if (errors == null)
			return null;
		for (int i = 0; i < errors.size(); i++) {
			DescriptorError error = (DescriptorError)errors.elementAt(i);
			if (StringUtils.equalsIgnoreCase(error.getId(), id))
				return error;
		}
		return null;
	}
	
	/**
	 * Returns the error with the given ID in this element.
	 * 
	 * @param id The ID of the error to retrieve.
	 * 
	 * @return The error with the given ID, {@code null} if no
	 *         error matches the given ID.
	 *         
	 * @see java.util.Vector
	 */
	public DescriptorError getError(int id) {
		return getError("" + id);
	}
	
	/**
	 * Returns all the descriptor children of this element.
	 * 
	 * @return All the descriptor children of this element.
	 * 
	 * @see java.util.Vector
	 */
	public Vector getDescriptors() {
		return descriptors;
	}
	
	/**
	 * Adds a descriptor child to this element.
	 * 
	 * @param descriptor The descriptor child to add to this element.
	 * 
	 * @see java.util.Vector
	 */
	public void addDescriptor(Descriptor descriptor) {
		if (descriptors == null)
			descriptors = new Vector();
		descriptor.setParent(this);
		descriptors.addElement(descriptor);
	}

	/**
	 * Returns the descriptor with the given element name in this element.
	 * 
	 * @param element The name of the element of the descriptor to retrieve.
	 * 
	 * @return The descriptor with the given element name, {@code null} if no
	 *         descriptor matches the given element name.
	 *         
	 * @see java.util.Vector
	 */
	public Descriptor getDescriptor(String element) {
		if (descriptors == null)
			return null;
		for (int i = 0; i < descriptors.size(); i++) {
			Descriptor descriptor = (Descriptor)descriptors.elementAt(i);
			if (StringUtils.equalsIgnoreCase(descriptor.getElement(), element)) {
				if (descriptor.getFormat() != null) {
					if (queryDescriptor == null)
						descriptor = new Descriptor(descriptor, findFormatDefine(descriptor.getFormat()));
					else
						descriptor = new Descriptor(descriptor, queryDescriptor.findFormatDefine(descriptor.getFormat()));
				}
				return descriptor;
			}
		}
		return null;
	}
	
	/**
	 * Returns all the formatDefine children of this element.
	 * 
	 * @return All the formatDefine children of this element.
	 * 
	 * @see java.util.Vector
	 */
	public Vector getFormatDefines() {
		return formatDefines;
	}
	
	/**
	 * Adds a formatDefine child to this element.
	 * 
	 * @param formatDefine The formatDefine child to add to this element.
	 * 
	 * @see java.util.Vector
	 */
	public void addFormatDefine(FormatDefine formatDefine) {
		if (formatDefines == null)
			formatDefines = new Vector();
		formatDefine.setParent(this);
		formatDefines.addElement(formatDefine);
	}
	
	/**
	 * Returns the formatDefine with the given name in this element.
	 * 
	 * @param name The name of the formatDefine to retrieve.
	 * 
	 * @return The formatDefine with the given name, {@code null} if no
	 *         formatDefine matches the given name.
	 *         
	 * @see java.util.Vector
	 */
	public FormatDefine getFormatDefine(String name) {
		if (formatDefines == null)
			return null;
		for (int i = 0; i < formatDefines.size(); i++) {
			FormatDefine formatDefine = (FormatDefine)formatDefines.elementAt(i);
			if (StringUtils.equalsIgnoreCase(formatDefine.getName(), name))
				return formatDefine;
		}
		return null;
	}
	
	/**
	 * Returns all the value children of this element.
	 * 
	 * @return All the value children of this element.
	 * 
	 * @see java.util.Vector
	 */
	public Vector getValues() {
		return values;
	}
	
	/**
	 * Adds a value child to this element.
	 * 
	 * @param value The value child to add to this element.
	 * 
	 * @see java.util.Vector
	 */
	public void addValue(Value value) {
		if (values == null)
			values = new Vector();
		value.setParent(this);
		values.addElement(value);
	}
	
	/**
	 * Returns the value with the given value name in this element.
	 * 
	 * @param valueValue The value value of the value to retrieve.
	 * 
	 * @return The value with the given value value, {@code null} if no
	 *         value matches the given value value.
	 *         
	 * @see java.util.Vector
	 */
	public Value getValue(String valueValue) {
		if (values == null)
			return null;
		for (int i = 0; i < values.size(); i++) {
			Value value = (Value)values.elementAt(i);
			if (StringUtils.equalsIgnoreCase(value.getValue(), valueValue))
				return value;
		}
		return null;
	}
	
	/**
	 * Returns the child in this element with the given name.
	 * 
	 * @param name The name of the child to retrieve.
	 * 
	 * @return The child with the given name, {@code null} if no
	 *         child matches the given name.
	 *         
	 * @see java.util.Vector
	 */
	public AbstractXMLElement getChild(String name) {
		if (descriptors != null) {
			// getDescriptor has already applied the descriptor's format define.
			Descriptor descriptor = getDescriptor(name);
			if (descriptor != null)
				return descriptor;
		}
		
		if (elements != null) {
			Element element = getElement(name);
			if (element != null)
				return element;
		}
		
		if (formatDefines != null) {
			FormatDefine formatDefine = getFormatDefine(name);
			if (formatDefine != null)
				return formatDefine;
		}
		
		if (attributes != null) {
			Attribute attribute = getAttribute(name);
			if (attribute != null)
				return attribute;
		}
		
		if (values != null) {
			Value value = getValue(name);
			if (value != null)
				return value;
		}
		
		if (conditionals != null) {
			Conditional conditional = getConditional(name);
			if (conditional != null)
				return conditional;
		}
		
		if (errors != null) {
			DescriptorError error = getError(name);
			if (error != null)
				return error;
		}
		
		return null;
	}

	/**
	 * Returns the formatDefine with the given name in this element and all 
	 * of its children.
	 * 
	 * @param name The name of the formatDefine to retrieve.
	 * 
	 * @return The formatDefine with the given name, {@code null} if no
	 *         formatDefine matches the given name.
	 *         
	 * @see java.util.Vector
	 */
	public FormatDefine findFormatDefine(String name) {
		if (getFormatDefine(name) != null) {
			return getFormatDefine(name);
		}
		if (formatDefines != null) {
			for (int i = 0; i < formatDefines.size(); i++) {
				FormatDefine childFormatDefine = (FormatDefine)formatDefines.elementAt(i);
				FormatDefine formatDefine = childFormatDefine.findFormatDefine(name);
				if (formatDefine != null)
					return formatDefine;
			}
		}
		
		if (descriptors != null) {
			for (int i = 0; i < descriptors.size(); i++) {
				Descriptor childDescriptor = (Descriptor)descriptors.elementAt(i);
				FormatDefine formatDefine = childDescriptor.findFormatDefine(name);
				if (formatDefine != null)
					return formatDefine;
			}
		}
		
		if (conditionals != null) {
			for (int i = 0; i < conditionals.size(); i++) {
				Conditional childConditional = (Conditional)conditionals.elementAt(i);
				FormatDefine formatDefine = childConditional.findFormatDefine(name);
				if (formatDefine != null)
					return formatDefine;
			}
		}
		
		return null;
	}

	/**
	 * Returns the descriptor with the given element name in this element 
	 * and all of its children.
	 * 
	 * @param element The element name of the descriptor to retrieve.
	 * 
	 * @return The descriptor with the given element name, {@code null} if 
	 *         no descriptor matches the given element name.
	 *         
	 * @see java.util.Vector
	 */
	public Descriptor findDescriptor(String element) {
		if (getDescriptor(element) != null) {
			return getDescriptor(element);
		}
		
		if (descriptors != null) {
			for (int i = 0; i < descriptors.size(); i++) {
				Descriptor childDescriptor = (Descriptor)descriptors.elementAt(i);
				Descriptor descriptor = childDescriptor.findDescriptor(element);
				if (descriptor != null)
					return descriptor;
			}
		}
		
		if (formatDefines != null) {
			for (int i = 0; i < formatDefines.size(); i++) {
				FormatDefine childFormatDefine = (FormatDefine)formatDefines.elementAt(i);
				Descriptor descriptor = childFormatDefine.findDescriptor(element);
				if (descriptor != null)
					return descriptor;
			}
		}
		
		if (conditionals != null) {
			for (int i = 0; i < conditionals.size(); i++) {
				Conditional childConditional = (Conditional)conditionals.elementAt(i);
				Descriptor descriptor = childConditional.findDescriptor(element);
				if (descriptor != null)
					return descriptor;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns whether the element has the given attribute name.
	 * 
	 * @param name The name of the attribute to determine if this element 
	 *             contains it.
	 * 
	 * @return True if the element contains the attribute, false otherwise.
	 */
	public boolean hasAttribute(String name) {
		if (getAttribute(name) != null)
			return true;
		return false;
	}
}
