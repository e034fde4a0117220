package com.pelviza.connector.java.core.facilities.rci.descriptor;

import com.pelviza.connector.java.core.facilities.rci.RCIConstants;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is SAX XML parser for the query descriptor document. It contains
 * standard methods to handle the start and end of element tags, and to get
 * the parsed query_descriptor object.
 * 
 */
public class DescriptorHandler extends DefaultHandler implements RCIConstants {
	
	// Variables.
	private QueryDescriptor queryDescriptor = null;
	/**
	 * This is the innermost open element. New children are attached to it, and endElement() moves
	 * it back up through getParent().
	 */
	private AbstractXMLElement activeXMLElement = null;

	/** The tags whose start makes a new element active; the end of any other tag changes nothing. */
	private static final String ACTIVATING_TAGS = " do_command descriptor attr element value error_descriptor format_define conditional ";

	/**
	 * Hidden constructor.
	 */
	private DescriptorHandler() {}

	/**
	 * Parses the given query_descriptor document.
	 * 
	 * @param stream Input stream to parse.
	 * 
	 * @return A new {@link QueryDescriptor} constructed from informations
	 * contained in the query_descriptor document.
	 * 
	 * @throws ParserConfigurationException If there was any problem with the
	 * parser.
	 * @throws SAXException If there was any problem with the parser.
	 * @throws IOException If there was any problem with the input stream.
	 */
	public static QueryDescriptor parseDescriptorFile(InputStream stream)
			throws ParserConfigurationException, SAXException, IOException {
		// instantiate parser, with external entities and DTDs disabled
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// These three features stop the parser from reading external entities or an external DTD,
		// so parsing never opens other files or network resources. SAXParserFactory.setFeature
		// throws if the underlying parser doesn't recognise one of them, and then no parsing
		// happens at all.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		SAXParser parser = factory.newSAXParser();

		// create handler
		DescriptorHandler handler = new DescriptorHandler();

		// parse the stream
		parser.parse(stream, handler);

		// This is null when the document had no query_descriptor tag.
		return handler.getQueryDescriptor();
	}

	/**
	 * Receive notification of the start of an element.
	 *
	 * @param uri The namespace associated with this element.
	 * @param localName Tag name of the element.
	 * @param qName The qName of the element.
	 * @param attributes Attributes of the element.
	 *
	 * @throws SAXException If there is problem while parsing.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// check query_descriptor tag
		if (qName.equals(TAG_QUERY_DESCRIPTOR)) { //$NON-NLS-1$
			// Only the first query_descriptor tag creates the root. A later one leaves both the
			// root and the active element unchanged.
			if (queryDescriptor == null) {
				queryDescriptor = new QueryDescriptor();
				activeXMLElement = queryDescriptor;
			} 
		// check do_command tag
		} else if (qName.equals(TAG_DO_COMMAND)) { //$NON-NLS-1$
			// Every node gets the root as its constructor argument. If no query_descriptor tag
			// came first, that argument is null.
			DoCommand doCommand = new DoCommand(queryDescriptor);
			fillDoCommandAttributes(doCommand, attributes);
			// A do_command is attached only directly under the root. In any other position it is
			// still made active, so its children build up in a subtree that is not linked into the
			// tree.
			if (activeXMLElement instanceof QueryDescriptor)
				((QueryDescriptor)activeXMLElement).addDoCommand(doCommand);
			activeXMLElement = doCommand;
		// check descriptor tag
		} else if (qName.equals("descriptor")) { //$NON-NLS-1$
			Descriptor descriptor = new Descriptor(queryDescriptor);
			fillDescriptorAttributes(descriptor, attributes);
			// The new descriptor is attached only under the parent kinds listed here. Under any
			// other active element it stays unattached, but it still becomes active and collects
			// its own children.
			if (activeXMLElement instanceof QueryDescriptor)
				((QueryDescriptor)activeXMLElement).addDescriptor(descriptor);
			else if (activeXMLElement instanceof Descriptor)
				((Descriptor)activeXMLElement).addDescriptor(descriptor);
			else if (activeXMLElement instanceof FormatDefine)
				((FormatDefine)activeXMLElement).addDescriptor(descriptor);
			else if (activeXMLElement instanceof Attribute)
				((Attribute)activeXMLElement).addDescriptor(descriptor);
			else if (activeXMLElement instanceof Value)
				((Value)activeXMLElement).addDescriptor(descriptor);
			else if (activeXMLElement instanceof Conditional)
				((Conditional)activeXMLElement).addDescriptor(descriptor);
			else if (activeXMLElement instanceof DoCommand)
				((DoCommand)activeXMLElement).addDescriptor(descriptor);
			activeXMLElement = descriptor;
		// check attr tag
		} else if (qName.equals("attr")) { //$NON-NLS-1$
			Attribute attribute = new Attribute(queryDescriptor);
			fillAttributeAttributes(attribute, attributes);
			// An attr tag is attached only under a descriptor, element, format define or
			// conditional. In any other position it becomes active but is not linked into the
			// tree.
			if (activeXMLElement instanceof Descriptor)
				((Descriptor)activeXMLElement).addAttribute(attribute);
			else if (activeXMLElement instanceof Element)
				((Element)activeXMLElement).addAttribute(attribute);
			else if (activeXMLElement instanceof FormatDefine)
				((FormatDefine)activeXMLElement).addAttribute(attribute);
			else if (activeXMLElement instanceof Conditional)
				((Conditional)activeXMLElement).addAttribute(attribute);
			activeXMLElement = attribute;
		// check element tag
		} else if (qName.equals("element")) { //$NON-NLS-1$
			Element element = new Element(queryDescriptor);
			fillElementAttributes(element, attributes);
			if (activeXMLElement instanceof Descriptor)
				((Descriptor)activeXMLElement).addElement(element);
			if (activeXMLElement instanceof Attribute)
				((Attribute)activeXMLElement).addElement(element);
			if (activeXMLElement instanceof Element)
				((Element)activeXMLElement).addElement(element);
			else if (activeXMLElement instanceof FormatDefine)
				((FormatDefine)activeXMLElement).addElement(element);
			else if (activeXMLElement instanceof Conditional)
				((Conditional)activeXMLElement).addElement(element);
			activeXMLElement = element;
		// check value tag
		} else if (qName.equals("value")) { //$NON-NLS-1$
			Value value = new Value(queryDescriptor);
			fillValueAttributes(value, attributes);
			// A value tag is attached only under an attr, element or conditional.
			if (activeXMLElement instanceof Attribute)
				((Attribute)activeXMLElement).addValue(value);
			else if (activeXMLElement instanceof Element)
				((Element)activeXMLElement).addValue(value);
			else if (activeXMLElement instanceof Conditional)
				((Conditional)activeXMLElement).addValue(value);
			activeXMLElement = value;
		// check error_descriptor tag
		} else if (qName.equals("error_descriptor")) { //$NON-NLS-1$
			DescriptorError error = new DescriptorError(queryDescriptor);
			fillErrorAttributes(error, attributes);
			// An error_descriptor becomes the active element until its end tag. Nothing nested
			// inside it is attached, because no branch accepts a DescriptorError as the parent.
			if (activeXMLElement instanceof Descriptor)
				((Descriptor)activeXMLElement).addError(error);
			else if (activeXMLElement instanceof FormatDefine)
				((FormatDefine)activeXMLElement).addError(error);
			else if (activeXMLElement instanceof Attribute)
				((Attribute)activeXMLElement).addError(error);
			else if (activeXMLElement instanceof Element)
				((Element)activeXMLElement).addError(error);
			else if (activeXMLElement instanceof Conditional)
				((Conditional)activeXMLElement).addError(error);
			activeXMLElement = error;
		// check format_define tag
		} else if (qName.equals("format_define")) { //$NON-NLS-1$
			FormatDefine formatDefine = new FormatDefine(queryDescriptor);
			fillFormatDefineAttributes(formatDefine, attributes);
			// A format_define is attached only under a descriptor, another format define or a
			// conditional.
			if (activeXMLElement instanceof Descriptor)
				((Descriptor)activeXMLElement).addFormatDefine(formatDefine);
			else if (activeXMLElement instanceof FormatDefine)
				((FormatDefine)activeXMLElement).addFormatDefine(formatDefine);
			else if (activeXMLElement instanceof Conditional)
				((Conditional)activeXMLElement).addFormatDefine(formatDefine);
			activeXMLElement = formatDefine;
		// check conditional tag
		} else if (qName.equals("conditional")) { //$NON-NLS-1$
			Conditional conditional = new Conditional(queryDescriptor);
			fillConditionalAttributes(conditional, attributes);
			// Conditionals can nest, and can sit under a descriptor, attr or format define.
			if (activeXMLElement instanceof Descriptor)
				((Descriptor)activeXMLElement).addConditional(conditional);
			else if (activeXMLElement instanceof Attribute)
				((Attribute)activeXMLElement).addConditional(conditional);
			else if (activeXMLElement instanceof FormatDefine)
				((FormatDefine)activeXMLElement).addConditional(conditional);
			else if (activeXMLElement instanceof Conditional)
				((Conditional)activeXMLElement).addConditional(conditional);
			activeXMLElement = conditional;
		}
	}

	/**
	 * Receive notification of the end of an element.
	 *
	 * @param uri The namespace associated with this element.
	 * @param localName Tag name of the element.
	 * @param qName The qName of the element.
	 *
	 * @throws SAXException If there is problem while parsing.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// If getParent() gives null, the active element falls back to the root. The root's own end
		// tag, a repeated query_descriptor or an unknown tag leaves the active element as it is,
		// as does any end tag while there is none.
		if (activeXMLElement == null || ACTIVATING_TAGS.indexOf(" " + qName + " ") < 0)
			return;
		activeXMLElement = activeXMLElement.getParent();
		if (activeXMLElement == null) {
			activeXMLElement = queryDescriptor;
		}
	}
	
	/**
	 * Returns the QueryDescriptor built from the parsed query_descriptor
	 * document.
	 *
	 * @return The QueryDescriptor that corresponds to the query_descriptor file.
	 */
	public QueryDescriptor getQueryDescriptor() {
		return queryDescriptor;
	}

	/**
	 * Fills the variables of a given <descriptor> element.
	 *
	 * @param descriptor The <descriptor> element.
	 * @param attributes The list of attributes to fill with.
	 */
	private void fillDescriptorAttributes(Descriptor descriptor, Attributes attributes) {
		// Only attributes present on the tag are set. An absent one leaves the field at its
		// default. Values are stored as the raw attribute text without any conversion.
		if (attributes.getValue("element") != null) //$NON-NLS-1$
			descriptor.setElement(attributes.getValue("element")); //$NON-NLS-1$
		if (attributes.getValue("desc") != null) //$NON-NLS-1$
			descriptor.setDescription(attributes.getValue("desc")); //$NON-NLS-1$
		if (attributes.getValue("format") != null) //$NON-NLS-1$
			descriptor.setFormat(attributes.getValue("format")); //$NON-NLS-1$
		if (attributes.getValue("access") != null) //$NON-NLS-1$
			descriptor.setAccess(attributes.getValue("access")); //$NON-NLS-1$
		if (attributes.getValue("dscr_avail") != null) //$NON-NLS-1$
			descriptor.setDescAvailable(attributes.getValue("dscr_avail")); //$NON-NLS-1$
	}

	/**
	 * Fills the variables of a given <element> element.
	 *
	 * @param element The <element> element.
	 * @param attributes The list of attributes to fill with.
	 */
	private void fillElementAttributes(Element element, Attributes attributes) {
		if (attributes.getValue("name") != null) //$NON-NLS-1$
			element.setName(attributes.getValue("name")); //$NON-NLS-1$
		if (attributes.getValue("desc") != null) //$NON-NLS-1$
			element.setDescription(attributes.getValue("desc")); //$NON-NLS-1$
		if (attributes.getValue("default") != null) //$NON-NLS-1$
			element.setDefValue(attributes.getValue("default")); //$NON-NLS-1$
		// min and max stay strings here. No numeric parsing or range check is done while reading.
		if (attributes.getValue("max") != null) //$NON-NLS-1$
			element.setMax(attributes.getValue("max")); //$NON-NLS-1$
		if (attributes.getValue("min") != null) //$NON-NLS-1$
			element.setMin(attributes.getValue("min")); //$NON-NLS-1$
		if (attributes.getValue("value") != null) //$NON-NLS-1$
			element.setValue(attributes.getValue("value")); //$NON-NLS-1$
		if (attributes.getValue("type") != null) //$NON-NLS-1$
			element.setType(attributes.getValue("type")); //$NON-NLS-1$
		if (attributes.getValue("access") != null) //$NON-NLS-1$
			element.setAccess(attributes.getValue("access")); //$NON-NLS-1$
		if (attributes.getValue("format") != null) //$NON-NLS-1$
			element.setFormat(attributes.getValue("format")); //$NON-NLS-1$
		if (attributes.getValue("units") != null) //$NON-NLS-1$
			element.setUnits(attributes.getValue("units")); //$NON-NLS-1$
	}

	/**
	 * Fills the variables of a given <attr> element.
	 *
	 * @param attribute The <attribute> element.
	 * @param attributes The list of attributes to fill with.
	 */
	private void fillAttributeAttributes(Attribute attribute, Attributes attributes) {
		// An attr tag has no access, format or units attributes read, unlike an element tag.
		if (attributes.getValue("name") != null) //$NON-NLS-1$
			attribute.setName(attributes.getValue("name")); //$NON-NLS-1$
		if (attributes.getValue("desc") != null) //$NON-NLS-1$
			attribute.setDescription(attributes.getValue("desc")); //$NON-NLS-1$
		if (attributes.getValue("default") != null) //$NON-NLS-1$
			attribute.setDefValue(attributes.getValue("default")); //$NON-NLS-1$
		if (attributes.getValue("max") != null) //$NON-NLS-1$
			attribute.setMax(attributes.getValue("max")); //$NON-NLS-1$
		if (attributes.getValue("min") != null) //$NON-NLS-1$
			attribute.setMin(attributes.getValue("min")); //$NON-NLS-1$
		if (attributes.getValue("value") != null) //$NON-NLS-1$
			attribute.setValue(attributes.getValue("value")); //$NON-NLS-1$
		if (attributes.getValue("type") != null) //$NON-NLS-1$
			attribute.setType(attributes.getValue("type")); //$NON-NLS-1$
	}

	/**
	 * Fills the variables of a given <error_descriptor> element.
	 *
	 * @param error The <error_desciptor> element.
	 * @param attributes The list of attributes to fill with.
	 */
	private void fillErrorAttributes(DescriptorError error, Attributes attributes) {
		if (attributes.getValue("id") != null) //$NON-NLS-1$
			error.setId(attributes.getValue("id")); //$NON-NLS-1$
		if (attributes.getValue("desc") != null) //$NON-NLS-1$
			error.setDescription(attributes.getValue("desc")); //$NON-NLS-1$
	}

	/**
	 * Fills the variables of a given <value> element.
	 *
	 * @param value The <value> element.
	 * @param attributes The list of attributes to fill with.
	 */
	private void fillValueAttributes(Value value, Attributes attributes) {
		if (attributes.getValue("value") != null) //$NON-NLS-1$
			value.setValue(attributes.getValue("value")); //$NON-NLS-1$
		if (attributes.getValue("type") != null) //$NON-NLS-1$
			value.setType(attributes.getValue("type")); //$NON-NLS-1$
		if (attributes.getValue("desc") != null) //$NON-NLS-1$
			value.setDescription(attributes.getValue("desc")); //$NON-NLS-1$
		if (attributes.getValue("min") != null) //$NON-NLS-1$
			value.setMin(attributes.getValue("min")); //$NON-NLS-1$
		if (attributes.getValue("max") != null) //$NON-NLS-1$
			value.setMax(attributes.getValue("max")); //$NON-NLS-1$
		// A value tag reads dscr_avail as well, just as a descriptor tag does.
		if (attributes.getValue("dscr_avail") != null) //$NON-NLS-1$
			value.setDescAvailable(attributes.getValue("dscr_avail")); //$NON-NLS-1$
	}

	/**
	 * Fills the variables of a given <do_command> element.
	 *
	 * @param doCommand The <do_command> element.
	 * @param attributes The list of attributes to fill with.
	 */
	private void fillDoCommandAttributes(DoCommand doCommand, Attributes attributes) {
		// target is the only attribute read from a do_command tag. Any other attribute is ignored.
		if (attributes.getValue("target") != null) //$NON-NLS-1$
			doCommand.setTarget(attributes.getValue("target")); //$NON-NLS-1$
	}

	/**
	 * Fills the variables of a given <conditional> element.
	 *
	 * @param conditional The <conditional> element.
	 * @param attributes The list of attributes to fill with.
	 */
	private void fillConditionalAttributes(Conditional conditional, Attributes attributes) {
		if (attributes.getValue("name") != null) //$NON-NLS-1$
			conditional.setName(attributes.getValue("name")); //$NON-NLS-1$
		if (attributes.getValue("value") != null) //$NON-NLS-1$
			conditional.setValue(attributes.getValue("value")); //$NON-NLS-1$
		if (attributes.getValue("type") != null) //$NON-NLS-1$
			conditional.setType(attributes.getValue("type")); //$NON-NLS-1$
	}

	/**
	 * Fills the variables of a given <format_define> element.
	 *
	 * @param formatDefine The <format_define> element.
	 * @param attributes The list of attributes to fill with.
	 */
	private void fillFormatDefineAttributes(FormatDefine formatDefine, Attributes attributes) {
		// name is the only attribute read from a format_define tag.
		if(attributes.getValue("name") != null) //$NON-NLS-1$
			formatDefine.setName(attributes.getValue("name")); //$NON-NLS-1$
	}
}
