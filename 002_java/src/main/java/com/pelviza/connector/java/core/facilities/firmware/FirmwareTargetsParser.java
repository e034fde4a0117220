package com.pelviza.connector.java.core.facilities.firmware;

import com.pelviza.connector.java.core.utils.BooleanUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility class to parse 'firmware_targets' XML files.
 *
 */
public class FirmwareTargetsParser {
	
	// XML Tags.
	private static final String TAG_FIRMWARE_TARGET = "firmware_target";
	private static final String TAG_SIZE = "size";
	private static final String TAG_REGEX = "regex";
	private static final String TAG_VERSION = "version";
	private static final String TAG_CAN_UPDATE = "can_update";
	private static final String TAG_PATH = "path";
	
	private static final String ATTRIBUTE_ID = "id";
	private static final String ATTRIBUTE_NAME = "name";
	
	/**
	 * Parses the 'firmware_targets.xml' file so that the connector can be 
	 * initialized with the defined targets, if any.
	 * 
	 * @param inputStream The {@code InputStream} that contains the file 
	 *   information. If {@code inputStream} is {@code null}, the returned 
	 *   list will be empty.
	 * 
	 * @return A {@code Vector} with firmware targets found in the 
	 *   XML file. The {@code Vector} will be empty if it was not possible to 
	 *   find the file or no firmware targets were found within it.
	 *
	 * @see com.pelviza.connector.java.core.facilities.firmware.FirmwareTarget
	 */
	public static Vector parseFirmwareTargets(InputStream inputStream) {
		Vector firmwareTargets = new Vector();
		// This never returns null; a null stream yields an empty vector.
		if (inputStream == null) return firmwareTargets;
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		// Do not resolve external entities.
		try {
			// If any of these features is unsupported, the exception skips the remaining settings
			// and the parser keeps its defaults for them.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// Keep the default configuration if the parser does not support these features.
		}
		
		// On a parse or I/O failure, the error is printed and the targets collected so far are
		// returned, usually none.
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document document = builder.parse(inputStream);
			// This matches firmware_target elements at any depth in the document.
			NodeList list = document.getElementsByTagName(TAG_FIRMWARE_TARGET);
			
			for (int i = 0; i < list.getLength(); i++) {
				Node element = list.item(i);
				// A target that fails to parse, e.g. one with a non-numeric id, is dropped and the
				// remaining targets are still read.
				try {
					FirmwareTarget firmwareTarget = parseFirmwareTarget(element);
					if (firmwareTarget != null) {
						firmwareTargets.addElement(firmwareTarget);
					}
				} catch (Exception e) {
					// Do nothing if one of the configured targets is not valid. 
					// Continue with the next one. 
					e.printStackTrace();
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return firmwareTargets;
	}
	
	private static FirmwareTarget parseFirmwareTarget(Node element) throws Exception {
		
		NamedNodeMap attributes = element.getAttributes();
		Node idNode = attributes.getNamedItem(ATTRIBUTE_ID);
		Node nameNode = attributes.getNamedItem(ATTRIBUTE_NAME);
		
		// Targets without an id or a name are skipped without any output.
		if (idNode == null || nameNode == null) return null;
		
		// Whitespace is trimmed, so " 3 " gives 3. No range check is done here, but the facility
		// ignores 0 and ids whose low byte is 0xFF.
		int id = Integer.valueOf(idNode.getNodeValue().trim());
		String name = nameNode.getNodeValue();
		String regex = null;
		String version = null;
		String path = null;
		// These are the defaults when the tags are absent: size 0, updates allowed, regex and path
		// null.
		int size = 0;
		boolean canUpdate = true;
		
		NodeList childNodes = element.getChildNodes();
		
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = childNode.getNodeName();
				// An empty child element has no first child, and the resulting exception drops the
				// whole target.
				String text = childNode.getFirstChild().getTextContent();
				
				// Unknown tags are ignored, and a repeated tag overwrites the earlier value. Only
				// size and can_update are trimmed.
				if (nodeName.equals(TAG_SIZE)) {
					size = Integer.valueOf(text.trim());
				} else if (nodeName.equals(TAG_VERSION)) {
					version = text;
				} else if (nodeName.equals(TAG_REGEX)) {
					regex = text;
				} else if (nodeName.equals(TAG_CAN_UPDATE)) {
					canUpdate = BooleanUtils.parseBoolean(text.trim().toLowerCase());
				} else if (nodeName.equals(TAG_PATH)) {
					path = text;
				}
			}
		}
		
		// Version is a mandatory field.
		if (version == null) return null;
		
		FirmwareTarget target = new FirmwareTarget(id, version, size, name, regex);
		target.setAllowUpdate(canUpdate);
		target.setTargetPath(path);
		
		return target;
	}
}
