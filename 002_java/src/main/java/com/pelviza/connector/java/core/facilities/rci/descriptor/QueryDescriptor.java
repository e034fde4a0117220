package com.pelviza.connector.java.core.facilities.rci.descriptor;

import com.pelviza.connector.java.core.facilities.rci.RCIConstants;
import com.pelviza.connector.java.core.facilities.rci.RCIRequestElement;

import java.util.Vector;

/**
 * Class for storing query descriptor responses.
 *
 * Stores all data received from a query descriptor
 * response and provides interfaces to process 
 * rci_request sprocesses.
 *
 */
public class QueryDescriptor extends AbstractXMLElement implements RCIConstants {

	private Vector doCommands; // of type DoCommand 
	
	/**
	 * A query descriptor is the root of the tree. It passes no query descriptor upward, and
	 * getQueryDescriptor returns itself.
	 */
	public QueryDescriptor() {	
		super(null);
	}

	/**
	 * @return the doCommands
	 */
	public Vector getDoCommands() {
		return doCommands;
	}

	/**
	 * @param doCommands the doCommands to set
	 */
	public void setDoCommands(Vector doCommands) {
		this.doCommands = doCommands;
	}

	/**
	 * Adds a do command to this group
	 * @param doCommand the doCommand to add
	 */
	public void addDoCommand(DoCommand doCommand) {
		// The list is created on first use. The command is parented to this descriptor before it
		// is stored.
		if (this.doCommands == null)
			this.doCommands = new Vector();
			
		doCommand.setParent(this);
		this.doCommands.addElement(doCommand);
	}
	
	/**
	 * @return the querySetting descriptor
	 */
	public Descriptor getQuerySettingDescriptor() {
		// When the group names a format, the result is a new Descriptor built from the stored one
		// and its format define, so each call returns a different object. Without a format, the
		// stored descriptor itself is returned. The result is null if there is no query_setting
		// group.
		Descriptor descriptor = getDescriptor(TAG_QUERY_SETTING);
		
		if(descriptor != null && descriptor.getFormat() != null){
			FormatDefine format = findFormatDefine(descriptor.getFormat());
			descriptor = new Descriptor(descriptor, format);
		}
		return descriptor;
	}
	
	/**
	 * @return the setSetting descriptor
	 */
	public Descriptor getSetSettingDescriptor() {
		Descriptor descriptor = getDescriptor(TAG_SET_SETTING);
		if(descriptor != null && descriptor.getFormat() != null){
			FormatDefine format = findFormatDefine(descriptor.getFormat());
			descriptor = new Descriptor(descriptor, format);
		}
		return descriptor;
	}
	
	/**
	 * @return the queryState descriptor
	 */
	public Descriptor getQueryStateDescriptor() {
		Descriptor descriptor = getDescriptor(TAG_QUERY_STATE);
		if(descriptor != null && descriptor.getFormat() != null){
			FormatDefine format = findFormatDefine(descriptor.getFormat());
			descriptor = new Descriptor(descriptor, format);
		}
		return descriptor;
	}
	
	/**
	 * @return the setState descriptor
	 */
	public Descriptor getSetStateDescriptor() {
		Descriptor descriptor = getDescriptor(TAG_SET_STATE);
		if(descriptor != null && descriptor.getFormat() != null){
			FormatDefine format = findFormatDefine(descriptor.getFormat());
			descriptor = new Descriptor(descriptor, format);
		}
		return descriptor;
	}
	
	/**
	 * @return the RCI request descriptor.
	 */
	public Descriptor getRCIRequestDescriptor() {
		return getDescriptor(TAG_RCI_REQUEST);
	}
	
    
    /**
     * Handle a queryDescriptor request.
     *
     * A request without child elements returns the full
     * rci_request descriptor wrapped in query_descriptor;
     * otherwise the descriptors for the requested groups
     * are returned.
     *
     * @param request a RCIRequestElement describing the request
     * @return the complete string of XML for the response.
     */
    public String handleQueryDescriptorRequest(RCIRequestElement request) {

		// hold on to text for sending to host inside of query_descriptor
        StringBuffer descriptors = new StringBuffer();

        // A request with no children asks for the whole tree. This branch needs an rci_request
        // descriptor, because its toString is called without a null check.
        if (request.hasElements()) {
        	buildDescriptorRequestAnswer(request, descriptors);
        } else {
        	descriptors.append("<" + TAG_QUERY_DESCRIPTOR + " >");
			descriptors.append(getRCIRequestDescriptor().toString());
			descriptors.append("</" + TAG_QUERY_DESCRIPTOR + ">");
        }

        return descriptors.toString();
    }

	public QueryDescriptor getQueryDescriptor() {
		return this;
	}

	/**
	 * A leaf is answered with its descriptor or with an unknown-command error. A group is wrapped
	 * in its own tags and its children are answered in order. An error stops the remaining
	 * siblings at that level, but the closing tag is still written and the group returns true, so
	 * outer siblings carry on. For example, query_setting with children a (unknown) and b gives
	 * <query_setting ><error id="3"><desc>Unknown
	 * command</desc><hint>a</hint></error></query_setting>, and b is never looked up.
	 */
	private boolean buildDescriptorRequestAnswer(RCIRequestElement elem, StringBuffer buf) {
		// returns false if an unknown command error was appended to the buffer
		if (!elem.hasElements()) {
			Descriptor currentRequestDescriptor = findRequestDescriptor(elem);

			if (currentRequestDescriptor != null) {
				buf.append(currentRequestDescriptor.toString());
			} else {
				buf.append("<error id=\"3\"><desc>Unknown command</desc><hint>" + 
						elem.getName() + "</hint></error>");
				return false;
			}

			return true;
		} else {
			buf.append("<" + elem.getName() + " >");
			for (int i = 0; i < elem.getElements().size(); i++) {
				RCIRequestElement theElement = (RCIRequestElement) elem.getElements().elementAt(i);
				if (!buildDescriptorRequestAnswer(theElement, buf))
					break;
			}
			buf.append("</" + elem.getName() + ">");
			return true;
		} 
	}
	
    /**
     * A direct lookup by name comes first. Otherwise the first match among the top-level
     * descriptors, in list order, wins, so that order decides between duplicate names. Reaching
     * the loop requires the descriptors list to exist.
     */
    private Descriptor findRequestDescriptor(RCIRequestElement elem) {
    	// start searching for a descriptor for this group
    	Descriptor currentRequestDescriptor = getDescriptor(elem.getName());
    	if (currentRequestDescriptor != null)
    		return currentRequestDescriptor;
    	
    	// else, have to search depth-first for descriptors with current name
    	for (int i = 0; i < this.descriptors.size(); i++) {
    		Descriptor theDescriptor = (Descriptor) this.descriptors.elementAt(i);
    		if (theDescriptor.getElement().equals(TAG_RCI_REQUEST))
    			continue;

    		if (theDescriptor.getElement().equals(TAG_QUERY_DESCRIPTOR))
    			continue;

    		currentRequestDescriptor = theDescriptor.findDescriptor(elem.getName());
    		
    		if (currentRequestDescriptor != null)
    			return currentRequestDescriptor;
    	}
    	
    	// still haven't found it:
    	return null;
    }
    
    /**
     * Extends this descriptor with the given custom descriptor.
     * 
     * @param customDescriptor The descriptor to extend this descriptor with.
     */
    public void extendDescriptor(QueryDescriptor customDescriptor){
    	// SET_SETTING 
		if (this.getSetSettingDescriptor() == null 
				&& customDescriptor.getSetSettingDescriptor() != null)
			addDescriptor(customDescriptor.getSetSettingDescriptor());
		else
			fillDescriptor(customDescriptor.getSetSettingDescriptor(), this.getSetSettingDescriptor());
		
		// QUERY_SETTING
		if (this.getQuerySettingDescriptor() == null 
				&& customDescriptor.getQuerySettingDescriptor() != null)
			addDescriptor(customDescriptor.getQuerySettingDescriptor());
		else
			fillDescriptor(customDescriptor.getQuerySettingDescriptor(), this.getQuerySettingDescriptor())
    ;
		// QUERY_STATE
		if (this.getQueryStateDescriptor() == null 
				&& customDescriptor.getQueryStateDescriptor() != null)
			addDescriptor(customDescriptor.getQueryStateDescriptor());
		else
			fillDescriptor(customDescriptor.getQueryStateDescriptor(), this.getQueryStateDescriptor());
    }
    
    /**
     * Fill the destination descriptor with the source one.
     * 
     * @param source Source descriptor.
     * @param destination Destination descriptor.
     */
    private void fillDescriptor(Descriptor source, Descriptor destination){
    	// There is nothing to merge when the custom descriptor lacks the group. From
    	// extendDescriptor the destination is never null here: the else branch runs only when this
    	// descriptor has the group or the custom one lacks it, and the latter case returns above.
    	if(source == null)
    		return;
    	
    	// Each list is appended entry by entry, in source order, through the destination's add
    	// methods.
    	if(source.getAttributes() != null)
			for(int i = 0; i < source.getAttributes().size(); i++)
				destination.addAttribute((Attribute)source.getAttributes().elementAt(i));

		if(source.getConditionals() != null)
			for(int i = 0; i < source.getConditionals().size(); i++)
				destination.addConditional((Conditional)source.getConditionals().elementAt(i));
		
		if(source.getDescriptors() != null)
			for(int i = 0; i < source.getDescriptors().size(); i++)
				destination.addDescriptor((Descriptor)source.getDescriptors().elementAt(i));
		
		if(source.getElements() != null)
			for(int i = 0; i < source.getElements().size(); i++)
				destination.addElement((Element)source.getElements().elementAt(i));
		
		if(source.getErrors() != null)
			for(int i = 0; i < source.getErrors().size(); i++)
				destination.addError((DescriptorError)source.getErrors().elementAt(i));
		
		if(source.getFormatDefines() != null)
			for(int i = 0; i < source.getFormatDefines().size(); i++)
				destination.addFormatDefine((FormatDefine)source.getFormatDefines().elementAt(i));
		
		if(source.getValues() != null)
			for(int i = 0; i < source.getValues().size(); i++)
				destination.addValue((Value)source.getValues().elementAt(i));
    }

    public String toString() {
        // Children are written in a fixed order: attributes, elements, descriptors, format
        // defines, conditionals, errors, values. Do commands are never written.
        String str = "<" + TAG_QUERY_DESCRIPTOR + " >";

        // Attributes
        if (attributes != null && attributes.size() > 0) {
            for (int i = 0; i < attributes.size(); i++) {
                str += ((Attribute) attributes.elementAt(i)).toString();
            }
        }

        // Elements
        if (elements != null && elements.size() > 0) {
            for (int i = 0; i < elements.size(); i++) {
                str += ((Element) elements.elementAt(i)).toString();
            }
        }

        // Descriptors
        if (descriptors != null && descriptors.size() > 0) {
            for (int i = 0; i < descriptors.size(); i++) {
                str += ((Descriptor) descriptors.elementAt(i)).toString();
            }
        }
        
        //Format defines
        if (formatDefines != null && formatDefines.size() > 0) {
            for (int i = 0; i < formatDefines.size(); i++) {
                str += ((FormatDefine) formatDefines.elementAt(i)).toString();
            }
        }
        
        // Conditionals
        if (conditionals != null && conditionals.size() > 0) {
            for (int i = 0; i < conditionals.size(); i++) {
                str += ((Conditional) conditionals.elementAt(i)).toString();
            }
        }

        // Errors
        if (errors != null && errors.size() > 0) {
            for (int i = 0; i < errors.size(); i++) {
                str += ((DescriptorError) errors.elementAt(i)).toString();
            }
        }

        // Values
        if (values != null && values.size() > 0) {
            for (int i = 0; i < values.size(); i++) {
                str += ((Value) values.elementAt(i)).toString();
            }
        }

        str += "</" + TAG_QUERY_DESCRIPTOR + ">";

        return str;
    }
}
