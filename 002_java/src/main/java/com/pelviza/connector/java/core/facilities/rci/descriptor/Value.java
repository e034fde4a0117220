package com.pelviza.connector.java.core.facilities.rci.descriptor;

/**
 * Class representing an information from the "query state"
 * element/group of an "rci_reply" response.
 *
 * Holds type info and information about the values that can 
 * be found inside a host command reply.
 */
class Value extends AbstractValidatableXMLElement {

    private String description;
    /**
     * Written out as the dscr_avail attribute by toString.
     */
    private String descAvailable;

    public Value(QueryDescriptor queryDescriptor) {
        super(queryDescriptor);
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
     * @return the descAvailable
     */
    public String getDescAvailable() {
        return descAvailable;
    }

    /**
     * @param descAvailable the descAvailable to set
     */
    public void setDescAvailable(String descAvailable) {
        this.descAvailable = descAvailable;
    }
    
    
	public String toString() {
		
		// Only these attribute fields and the nested descriptors are written. Other child lists
		// inherited from the base class are left out, and null fields are skipped.
		String str = "<value";
		
		if (value != null)
		    str += " value='" + value + "'";
			
		if (type != null)
		    str += " type='" + type + "'";
		
		if (description != null)
	        str += " desc='" + description +"'";
	    
	    if (min != null)
		    str += " min='" + min + "'";
	    
		if (max != null)
		    str += " max='" + max + "'";

	    if (descAvailable != null)
	    	str += " dscr_avail='" + descAvailable + "'";
	    
	    str += " >";

	    // Descriptors
	    if (descriptors != null && descriptors.size() > 0) {
	        for (int i = 0; i < descriptors.size(); i++) {
	            str += ((Descriptor) descriptors.elementAt(i)).toString();
	        }
	    }

		str += "</value>";
		
		return str;
		
	}
}
