package com.pelviza.connector.java.core.facilities.rci.descriptor;

/**
 * This class represents the <do_command> element of a query_descriptor
 * document.
 * 
 */
class DoCommand extends AbstractXMLElement {

	/**
	 * This stays null unless the do_command tag carries a target attribute. A null target is left
	 * out of toString().
	 */
	private String target;

	/**
	 * Constructs a new <code>DoCommand</code> with the given parameter as its
	 * parent (Parser level class connection).
	 *
	 * @param queryDescriptor The parent.
	 */
	public DoCommand(QueryDescriptor queryDescriptor) {
		super(queryDescriptor);
	}

	/**
	 * Returns the target value.
	 *
	 * @return The target value.
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * Sets the target value.
	 *
	 * @param target The target value.
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Returns the string representation of this <do_command> element.
	 *
	 * @return The string representation.
	 *
	 * @see com.pelviza.connector.java.core.facilities.rci.descriptor.AbstractXMLElement#toString()
	 */
	public String toString() {
		// Only nested descriptors are printed. Any other child kind held by the base class is not
		// written.
		String tree = "<do_command"; //$NON-NLS-1$
		if (target != null)
			tree += " target='" + target + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		tree += " >"; //$NON-NLS-1$
		if (descriptors != null && descriptors.size() > 0) {
			for (int i = 0; i < descriptors.size(); i++)
				tree += ((Descriptor)descriptors.elementAt(i)).toString();
		}
		tree += "</do_command>"; //$NON-NLS-1$
		return tree;
	}
}
