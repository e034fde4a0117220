package com.pelviza.connector.java.core.facilities.rci.descriptor;

/**
 * This class represents the <error_descriptor> element of a query_settings or
 * query_state response. It contains information about error id and error
 * description values.
 * 
 */
public class DescriptorError extends AbstractXMLElement {

	// Variables.
	private String id;
	/**
	 * Both fields stay null unless the tag carries "id" or "desc". A null field is left out of
	 * toString().
	 */
	private String description;

	/**
	 * Constructs a new <code>DescriptorError</code> with the given parameter
	 * as its parent (Parser level class connection).
	 *
	 * @param queryDescriptor The parent.
	 */
	public DescriptorError(QueryDescriptor queryDescriptor) {
		super(queryDescriptor);
	}

	/**
	 * Returns the id value.
	 *
	 * @return The id value.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the id value.
	 *
	 * @param id The id value.
	 */
	public void setId(String id) {
		this.id = id;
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
	 * Returns a string representation of this error descriptor.
	 *
	 * @return A string representation of this error descriptor.
	 *
	 * @see com.pelviza.connector.java.core.facilities.rci.descriptor.AbstractXMLElement#toString()
	 */
	public String toString() {
		// This is always written as a self-closing tag. Only id and desc appear, never any
		// children.
		String tree = "<error_descriptor"; //$NON-NLS-1$
		if (id != null)
			tree += " id='" + id + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		if (description != null)
			tree += " desc='" + description + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		tree += " />"; //$NON-NLS-1$
		return tree;
	}
}
