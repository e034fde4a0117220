package com.pelviza.connector.java.core.facilities.rci.descriptor;

/**
 * Class representing an information from the "query state"
 * element/group of an "rci_reply" response.
 *
 * Describes type info and general info about "value" elements
 * that follow.
 */
public class Element extends AbstractValidatableXMLElement implements DescriptorTypes {
	
	public static final String READ_ONLY = "read_only";
	public static final String WRITE_ONLY = "write_only";
	public static final String READ_WRITE = "read_write";
	
	private String name;
	private String description;
	private String access;
	private String defValue;
	private String format;
	private String units;

	public Element(QueryDescriptor queryDescriptor) {
		super(queryDescriptor);
	}
	
	/**
	 * Clones the given element. When a format is given, its children
	 * (attributes, values, errors and elements) are set to this
	 * element and re-parented to it; otherwise the format name of
	 * the source element is copied.
	 * 
	 * @param element The element to clone.
	 * @param format The {@link FormatDefine} to set to the clone 
	 */
	public Element(Element element, FormatDefine format){
		// The clone keeps the source's query descriptor and parent. Child lists come only from the
		// format: with no format, the source's attributes, values, errors and elements are not
		// carried over.
		super(element.getQueryDescriptor());
		this.name = element.getName();
		this.description = element.getDescription();
		this.access = element.getAccess();
		this.defValue = element.getDefValue();
		this.units = element.getUnits();
		this.value = element.value;
		this.type = element.type;
		this.min = element.min;
		this.max = element.max;
		this.parent = element.getParent();
		
		if(format != null){
			this.attributes = format.getAttributes();
			this.values = format.getValues();
			this.errors = format.getErrors();
			this.elements = format.getElements();
			
			// Each child taken from the format is re-parented here, so afterwards it reports this
			// clone as its parent rather than the format define.
			if(this.attributes != null)
				for(int i = 0; i < attributes.size(); i++)
					((Attribute)attributes.elementAt(i)).setParent(this);
			
			if(this.values != null)
				for(int i = 0; i < values.size(); i++)
					((Value)values.elementAt(i)).setParent(this);
			
			if(this.errors != null)
				for(int i = 0; i < errors.size(); i++)
					((DescriptorError)errors.elementAt(i)).setParent(this);
			
			if(this.elements != null)
				for(int i = 0; i < elements.size(); i++)
					((Element)elements.elementAt(i)).setParent(this);
		} else {
			// The format name is set only when no FormatDefine is given, so getFormat() on a clone
			// built from a FormatDefine returns null.
			this.format = element.format;
		}
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * @return the access
	 */
	public String getAccess() {
		return access;
	}
	
	/**
	 * @param access the access to set
	 */
	public void setAccess(String access) {
		this.access = access;
	}
	
	/**
	 * @return the defValue
	 */
	public String getDefValue() {
		return defValue;
	}
	
	/**
	 * @param defValue the defValue to set
	 */
	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}
	
	/**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * @param format the format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * @return the units
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * @param units the units to set
	 */
	public void setUnits(String units) {
		this.units = units;
	}
	
	/**
	 * Returns whether this element is read only or not.
	 * 
	 * @return {@code true} if the element is read only, 
	 * {@code false} otherwise.
	 */
	public boolean isReadOnly() {
		// A null access counts as neither read-only nor write-only. The match is exact and
		// case-sensitive, so read_write makes both checks return false.
		if (getAccess() != null && getAccess().equals(READ_ONLY))
			return true;

		return false;
	}
	
	/**
	 * Returns whether this element is write only or not.
	 * 
	 * @return {@code true} if the element is write only, 
	 * {@code false} otherwise.
	 */
	public boolean isWriteOnly() {
		if (getAccess() != null && getAccess().equals(WRITE_ONLY))
			return true;

		return false;
	}
	
	public String toString() {

		
        // Builds XML with single-quoted attributes and leaves out null fields. For example, name x
        // and access read_only give <element name='x' access='read_only' >...</element>.
        String str = "<element";
        
        if (name != null) {
        	str += " name='" + name + "'";
        }
        
        if (type != null && type != null) {
        	str += " type='" + type + "'";
        }
        
        if (description != null) {
        	str += " desc='" + description +"'";
        }
        
        if (min != null) {
        	str += " min='" + min + "'";
        }
        
        if (max != null) {
        	str += " max='" + max + "'";
        }
        
        if (format != null) {
        	str += " format='" + format + "'";
        }
        
        if (access != null) {
        	str += " access='" + access + "'";
        }
        
        if (defValue != null) {
        	str += " default='" + defValue + "'";
        }
        
        if (units != null) {
        	str += " units='" + units + "'";
        }
        
        if (value != null) {
        	str += " value='" + value + "'";
        }
        
        str += " >";
        
        // Attributes
        if (attributes != null && attributes.size() > 0) {
        	for (int i = 0; i < attributes.size(); i++) {
        		str += ((Attribute)attributes.elementAt(i)).toString();
        	}
        }
        
        // Values
        if (values != null && values.size() > 0) {
        	for (int i = 0; i < values.size(); i++) {
        		str += ((Value)values.elementAt(i)).toString();
        	}
        }
        
        // Elements
        if (elements != null && elements.size() > 0) {
        	for (int i = 0; i < elements.size(); i++) {
        		str += ((Element)elements.elementAt(i)).toString();
        	}
        }

        // Errors
        if (errors != null && errors.size() > 0) {
        	for (int i = 0; i < errors.size(); i++) {
        		str += ((DescriptorError)errors.elementAt(i)).toString();
        	}
        }
        
        str += "</element>";
        
        return str;
        
	}

}
