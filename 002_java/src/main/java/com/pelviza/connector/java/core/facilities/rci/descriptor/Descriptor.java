package com.pelviza.connector.java.core.facilities.rci.descriptor;

/**
 * This class represents the <descriptor> element of a query_descriptor
 * document returned by query_setting or query_state commands. It can contain
 * <attr>, <element>,<descriptor>, <error_descriptor>, <conditional> and
 * <format_define> elements included it its body. It also contains information
 * about various attributes of <descriptor> element (element, description,
 * format, access, descriptor available)
 */
public class Descriptor extends AbstractXMLElement {

	/**
	 * Each field stays null until the handler finds the matching attribute on the tag, and
	 * toString() leaves out any attribute whose field is null.
	 */
	private String format;
	private String element;
	private String description;
	private String descriptorAvailable;
	private String access;

	/**
	 * Constructs a new <code>Descriptor</code> with the given
	 * <code>QueryDescriptor</code> as its parent (Parser level class connection).
	 *
	 * @param queryDescriptor The <code>QueryDescriptor</code> instance.
	 */
	public Descriptor(QueryDescriptor queryDescriptor) {
		super(queryDescriptor);
	}

	/**
	 * Constructs a new <code>Descriptor</code> with the given parameters.
	 *
	 * @param source The descriptor to copy.
	 * @param formatDefine The format define value (can be NULL).
	 */
	public Descriptor(Descriptor source, FormatDefine formatDefine) {
		// The copy takes the source's query descriptor and sits under the same parent, so walking
		// up with getParent() from it reaches the same place as from the source.
		super(source.getQueryDescriptor());
		this.element = source.getElement();
		this.description = source.getDescription();
		this.descriptorAvailable = source.getDescAvailable();
		this.access = source.getAccess();
		this.parent = source.getParent();
		// Without a format define, only the source's format string is carried over. With one,
		// format stays null and the child lists come from the define instead.
		if (formatDefine == null)
			this.format = source.format;
		else {
			// These lists may be null when the define held no children of that kind, hence the
			// null checks before each loop.
			this.attributes = formatDefine.getAttributes();
			this.conditionals = formatDefine.getConditionals();
			this.descriptors = formatDefine.getDescriptors();
			this.elements = formatDefine.getElements();
			this.formatDefines = formatDefine.getFormatDefines();
			if (attributes != null) {
				// Each adopted child is re-pointed at this descriptor, so getParent() from it
				// leads here rather than back to the format define.
				for (int i = 0; i < attributes.size(); i++)
					((Attribute)attributes.elementAt(i)).setParent(this);
			}
			if (conditionals != null) {
				for (int i = 0; i < conditionals.size(); i++)
					((Conditional)conditionals.elementAt(i)).setParent(this);
			}
			if (descriptors != null) {
				for (int i = 0; i < descriptors.size(); i++)
					((Descriptor)descriptors.elementAt(i)).setParent(this);
			}
			if (elements != null) {
				for (int i = 0; i < elements.size(); i++)
					((Element)elements.elementAt(i)).setParent(this);
			}
			if (formatDefines != null) {
				for (int i = 0; i < formatDefines.size(); i++)
					((FormatDefine)formatDefines.elementAt(i)).setParent(this);
			}
		}
	}

	/**
	 * Returns the format value.
	 *
	 * @return The format value.
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * Sets the format value.
	 *
	 * @param format The format value.
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * Returns the element value.
	 *
	 * @return The element value.
	 */
	public String getElement() {
		return element;
	}

	/**
	 * Sets the element value.
	 *
	 * @param element The element value.
	 */
	public void setElement(String element) {
		this.element = element;
	}

	/**
	 * Returns the description value.
	 *
	 * @return The description value.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description value.
	 *
	 * @param description The description value.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the descriptorAvailable value.
	 *
	 * @return The descriptorAvailable value.
	 */
	public String getDescAvailable() {
		return descriptorAvailable;
	}

	/**
	 * Sets the description available value.
	 *
	 * @param descriptorAvailable The description available value.
	 */
	public void setDescAvailable(String descriptorAvailable) {
		this.descriptorAvailable = descriptorAvailable;
	}

	/**
	 * Returns the access value.
	 *
	 * @return The access value.
	 */
	public String getAccess() {
		return access;
	}

	/**
	 * Sets the access value.
	 *
	 * @param access The access value.
	 */
	public void setAccess(String access) {
		this.access = access;
	}

	/**
	 * Returns a string representation of this descriptor.
	 *
	 * @return A string representation of this descriptor.
	 *
	 * @see com.pelviza.connector.java.core.facilities.rci.descriptor.AbstractXMLElement#toString()
	 */
	public String toString() {
		// Children are written grouped by kind (attributes, elements, descriptors, format defines,
		// conditionals, errors), not in document order. Attribute values are inserted as they are,
		// between single quotes.
		String tree = "<descriptor"; //$NON-NLS-1$
		if (element != null)
			tree += " element='" + element + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		if (description != null)
			tree += " desc='" + description + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		if (descriptorAvailable != null)
			tree += " dscr_avail='" + descriptorAvailable + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		if (format != null)
			tree += " format='" + format + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		if (access != null)
			tree += " access='" + access + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		// A null or empty child list adds nothing, so a descriptor with no children prints as an
		// open tag followed directly by its close tag.
		tree += " >"; //$NON-NLS-1$
		if (attributes != null && attributes.size() > 0) {
			for (int i = 0; i < attributes.size(); i++) {
				tree += ((Attribute)attributes.elementAt(i)).toString();
			}
		}
		if (elements != null && elements.size() > 0) {
			for (int i = 0; i < elements.size(); i++) {
				tree += ((Element)elements.elementAt(i)).toString();
			}
		}
		if (descriptors != null && descriptors.size() > 0) {
			for (int i = 0; i < descriptors.size(); i++) {
				tree += ((Descriptor)descriptors.elementAt(i)).toString();
			}
		}
		if (formatDefines != null && formatDefines.size() > 0) {
			for (int i = 0; i < formatDefines.size(); i++) {
				tree += ((FormatDefine)formatDefines.elementAt(i)).toString();
			}
		}
		if (conditionals != null && conditionals.size() > 0) {
			for (int i = 0; i < conditionals.size(); i++) {
				tree += ((Conditional)conditionals.elementAt(i)).toString();
			}
		}
		if (errors != null && errors.size() > 0) {
			for (int i = 0; i < errors.size(); i++) {
				tree += ((DescriptorError)errors.elementAt(i)).toString();
			}
		}
		tree += "</descriptor>"; //$NON-NLS-1$
		return tree;
	}
}
