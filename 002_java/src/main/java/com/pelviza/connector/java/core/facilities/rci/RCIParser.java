package com.pelviza.connector.java.core.facilities.rci;

import com.pelviza.connector.java.core.AbstractCloudConnector;
import com.pelviza.connector.java.core.events.FileSystemEvent;
import com.pelviza.connector.java.core.events.RCIEvent;
import com.pelviza.connector.java.core.facilities.messaging.FileSystemHook;
import com.pelviza.connector.java.core.facilities.rci.descriptor.AbstractXMLElement;
import com.pelviza.connector.java.core.facilities.rci.descriptor.Attribute;
import com.pelviza.connector.java.core.facilities.rci.descriptor.Descriptor;
import com.pelviza.connector.java.core.facilities.rci.descriptor.DescriptorTypes;
import com.pelviza.connector.java.core.facilities.rci.descriptor.Element;
import com.pelviza.connector.java.core.facilities.rci.settings.RCISettingsManager;
import org.apache.regexp.RE;
import com.pelviza.connector.java.core.utils.Base64Utils;
import com.pelviza.connector.java.core.utils.StringUtils;

import java.util.Vector;

/**
 * This class performs the suitable action for each incoming RCI request
 */
public class RCIParser implements RCIConstants {

	// Constants.
	private static final int NO_INDEX = -1;
	
	// Variables.
	private RCIHandler rciHandler;
	
	private RCISettingsManager rciSettingsManager;
	
	private FileSystemHook fileSystemHook;
	
	private AbstractCloudConnector connector;
	
	private String rootDir;

	/**
	 * Class constructor.
	 * <p>Instantiates a new <code>RCIParser</code> object with the provided parameters.
	 * 
	 * @param rciHandler The <code>RCIHandler</code> object that handles the RCI requests to the parser.
	 * @param rciSettingsManager The <code>RCISettingsManager</code> object to handle the settings.
	 * @param fileSystemHook File system hook object.
	 * 
	 * @see RCIHandler
	 * @see RCISettingsManager
	 */
	public RCIParser(RCIHandler rciHandler, RCISettingsManager rciSettingsManager, FileSystemHook fileSystemHook) {
		this.rciHandler = rciHandler;
		this.rciSettingsManager = rciSettingsManager;
		this.fileSystemHook = fileSystemHook;
		// The connector is reached through the handler chain, so rciHandler must not be null even
		// when no file system hook is given.
		this.connector = rciHandler.getRCIFacility().getHandler().getConnector();
		// rootDir stays null without a hook; the file system operations that use it run only after
		// generateFileSystemAnswer has checked the hook.
		if (fileSystemHook != null) {
			this.rootDir = fileSystemHook.getStorageRootDir();
		}
	}
	
	/**
	 * Parses an incoming query request and generates the answer.
	 * 
	 * @param requestNode  The XML element <code>&lt;query&gt;</code> or <code>&lt;query_state&gt;</code>.
	 * @param descriptorNode The descriptor element for <code>&lt;query&gt;</code> or <code>&lt;query_state&gt;</code>.
	 * 
	 * @return The answer to the query.
	 * 
	 * @see #parseSetSettingResquest(RCIRequestElement, Descriptor)
	 * @see #parseNode(RCIRequestElement, AbstractXMLElement, String, StringBuffer, int)
	 * @see #parseFullNode(AbstractXMLElement, String, StringBuffer, int)
	 * @see #parseSubNodes(Descriptor, String, int, StringBuffer)
	 */
	public String parseQueryRequest(RCIRequestElement requestNode, Descriptor descriptorNode) {
		StringBuffer sb = new StringBuffer();
		
		// The top-level call passes a null parent name, which makes parseNode wrap its output in
		// the request's own tags.
		parseNode(requestNode, descriptorNode, null, sb, NO_INDEX);
		
		return sb.toString();
	}
	
	/**
	 * Parses a request node and generates the answer for all its children. A node without 
	 * children is answered in full using its descriptor.
	 * 
	 * @param requestElement Request node to parse.
	 * @param descriptorElement Descriptor of the processing node.
	 * @param parentName Name of the father of the node to parse.
	 * @param sb String buffer where to write the generated XML answer.
	 * @param index Index of the node to parse (index attribute), <code>-1</code> if not present.
	 * 
	 * @see #parseQueryRequest(RCIRequestElement, Descriptor)
	 * @see #parseFullNode(AbstractXMLElement, String, StringBuffer, int)
	 * @see #parseSubNodes(Descriptor, String, int, StringBuffer)
	 */
	private void parseNode(RCIRequestElement requestElement, AbstractXMLElement descriptorElement, 
			String parentName, StringBuffer sb, int index) {
		
		// An index attribute overrides the inherited index and is passed down to every child; a
		// non-numeric value throws NumberFormatException.
		if (requestElement.hasAttribute("index")) {
			// Update the index.
			index = Integer.valueOf(requestElement.getAttributeValue("index"));
		}
		
		if (requestElement.hasElements()) {
			
			// Only the top-level node writes its own tags here; nested nodes are wrapped by their
			// caller.
			if (parentName == null) {
				sb.append(new StringBuffer("<").append(requestElement.getName()).append(">").toString());
			}
						
			RCIRequestElement childRequestElement;
			AbstractXMLElement childDescriptorElement;
			for (int i = 0; i < requestElement.getElements().size(); i++) {
								
				childRequestElement = (RCIRequestElement)requestElement.getElements().elementAt(i);
				// Children are looked up by name in the descriptor, so request order, not
				// descriptor order, sets the output order.
				childDescriptorElement = descriptorElement.getChild(childRequestElement.getName());
				
				if (childDescriptorElement != null) {
					
					// A leaf child is not wrapped here because parseFullNode writes its tags from
					// the descriptor name.
					if (childRequestElement.hasElements()) {
						sb.append(new StringBuffer("<").append(childRequestElement.getName())
								.append(">").toString());
					}
					
					parseNode(childRequestElement, childDescriptorElement, 
							requestElement.getName(), sb, index);
					
					if (childRequestElement.hasElements()) {
						sb.append(new StringBuffer("</").append(childRequestElement.getName())
								.append(">").toString());
					}
					
				} else {
					// Error: unknown group.
					sb.append(rciHandler.generateErrorResponse(4,requestElement.getName(), "Unknown group: " + childRequestElement.getName()));
				}
			}
			
			if (parentName == null) {
				sb.append(new StringBuffer("</").append(requestElement.getName()).append(">").toString());
			}
		} else {
			// Parse the node recursively using the descriptor.
			parseFullNode(descriptorElement, parentName, sb, index);
		}
	}
	
	/**
	 * Parses a node recursively using its descriptor.
	 * 
	 * @param descriptorElement Descriptor object belonging to the request node.
	 * @param parentName Name of the father of the node to parse.
	 * @param sb String buffer where to write the generated XML answer.
	 * @param index Index of the node to parse (index attribute), <code>-1</code> if not present.
	 * 
	 * @see #parseQueryRequest(RCIRequestElement, Descriptor)
	 * @see #parseNode(RCIRequestElement, AbstractXMLElement, String, StringBuffer, int)
	 * @see #parseSubNodes(Descriptor, String, int, StringBuffer)
	 */
	private void parseFullNode(AbstractXMLElement descriptorElement, 
			String parentName, StringBuffer sb, int index) {
		
		// Update the node name.
		String elementName = getDescriptorNodeName(descriptorElement);
		
		// For a null descriptor, getDescriptorNodeName has already returned an empty name, and
		// nothing is written.
		if (descriptorElement != null) {
			
			if (descriptorElement instanceof Element) {
				
				Element element = (Element)descriptorElement;
				
				// A new Element is built with the resolved format define, so the stored descriptor
				// reference is not reassigned.
				if (element.getFormat() != null) {
					/* If it has a format stored, get the format from the query/query_state section
					 * and clone the element. */
					element = new Element(element, 
							element.getQueryDescriptor().findFormatDefine(element.getFormat()));
				}
				
				// If the element is not write only, process the answer.
				if (!element.isWriteOnly()) {
					// Write-only elements are skipped entirely, including their tags.
					sb.append(new StringBuffer("<").append(elementName)
							.append(">").toString());
					
					String elementType = element.getType();
					
					if (elementType.equals(DescriptorTypes.LIST_TYPE)) {
						// Parse the list elements as elements of the current node.
						for (int i = 0; i < element.getElements().size(); i++) {
							// List items are written inside this element, with this element's name
							// as their parent.
							parseFullNode((AbstractXMLElement) element.getElements().elementAt(i), 
									elementName, sb, index);
						}
					} else {
						// Get the answer from the settings.
						String answer = rciSettingsManager.getSettingValue(parentName, 
								elementName, index, this.connector);
					
						if (answer != null) {
							sb.append(answer);
						} else {
							// A missing value still yields the element tags, with the error placed
							// between them.
							sb.append(rciHandler.generateErrorResponse(4, TAG_QUERY_SETTING, 
									parentName + " - " + elementName));
						}
					}
					sb.append(new StringBuffer("</").append(elementName)
							.append(">").toString());
					
				}
			} else if (descriptorElement instanceof Descriptor) {
				
				Descriptor descriptor = (Descriptor)descriptorElement;
				
				if (descriptor.getFormat() != null) {
					/* If it has a format stored, get the format from the query/query_state section
					 * and clone the descriptor. */
					descriptor = new Descriptor(descriptor, 
							descriptor.getQueryDescriptor().findFormatDefine(descriptor.getFormat()));
				}
				
				// Check if the current descriptor node has an 'index' attribute.
				Attribute indexAttribute = descriptor.getAttribute("index");
				
				// A declared maximum makes every index from 1 to max be written, ignoring the
				// inherited index; for example, max "3" gives three groups with index 1, 2 and 3.
				if (indexAttribute != null && indexAttribute.getMax() != null) {
					
					// The attribute has indexes.
					int max = Integer.parseInt(indexAttribute.getMax());
					
					// Process all the indexes.
					for (int i = 1; i <= max; i++) {
						parseSubNodes(descriptor, elementName, i, sb);
					}
					// Returning here keeps the non-indexed pass below from writing the group a
					// further time.
					return;
				}
				
				// Process nodes inside the current descriptor.
				parseSubNodes(descriptor, elementName, index, sb);
			}
		}
	}
	
	/**
	 * Process the subnodes inside a descriptor for an incoming query or query_state XML element.
	 * 
	 * @param descriptorElement The descriptor element or the <code>&lt;query&gt;</code> or 
	 * <code>&lt;query_state&gt;</code> section of the RCI xml definition.
	 * @param nodeName Name of the current node.
	 * @param index Index of the node to parse (index attribute), <code>-1</code> if not present.
	 * @param sb String buffer where to write the generated XML answer.
	 * 
	 * @see #parseQueryRequest(RCIRequestElement, Descriptor)
	 * @see #parseNode(RCIRequestElement, AbstractXMLElement, String, StringBuffer, int)
	 * @see #parseFullNode(AbstractXMLElement, String, StringBuffer, int)
	 */
	private void parseSubNodes(Descriptor descriptorElement, String nodeName, 
			int index, StringBuffer sb) {

		Vector childElements = new Vector();
		
		// Nested descriptors are collected before plain elements, so groups are always written
		// ahead of settings.
		if (descriptorElement.getDescriptors() != null) {
			// Add the descriptors in the current DESCRIPTOR.
			for (int i = 0; i < descriptorElement.getDescriptors().size(); i++) {
				childElements.addElement(descriptorElement.getDescriptors().elementAt(i));
			}
		}
		
		if (descriptorElement.getElements() != null) {
			// Add the elements in the current DESCRIPTOR.
			for (int i = 0; i < descriptorElement.getElements().size(); i++) {
				childElements.addElement(descriptorElement.getElements().elementAt(i));
			}
		}
		
		if (childElements.size() > 0) {
			// The index is written only when the descriptor declares one and an actual index is
			// known.
			if (descriptorElement.hasAttribute("index") && index != NO_INDEX) {
				sb.append(new StringBuffer("<").append(nodeName).append(" index=\"").append(index).append(
						"\">").toString());
			} else {
				sb.append(new StringBuffer("<").append(nodeName).append(">").toString());
			}
		} else {
			// An empty group is written as a self-closing tag, so no closing tag is added below.
			sb.append(new StringBuffer("<").append(nodeName).append("/>").toString());
		}
		
		for (int i = 0; i < childElements.size(); i++) {
			parseFullNode((AbstractXMLElement) childElements.elementAt(i), 
					nodeName, sb, index);
		}
		
		if (childElements.size() > 0) {
			sb.append(new StringBuffer("</").append(nodeName).append(">").toString());
		}
	}
	
	/**
	 * Parses an incoming set_setting or set_state resquest and generates the answer.
	 *
	 * @param requestElement RCI request element.
	 * @param descriptorElement RCI descriptor element.
	 * @return The answer to the set_setting request.
	 * 
	 * @see #parseQueryRequest(RCIRequestElement, Descriptor)
	 * @see #parseSettingNode(RCIRequestElement, AbstractXMLElement, String, StringBuffer)
	 */
	public String parseSetSettingResquest(RCIRequestElement requestElement, Descriptor descriptorElement) {
		StringBuffer sb = new StringBuffer();
		// A null parent name marks the top-level request node.
		parseSettingNode(requestElement, descriptorElement, null, sb);
	
		return sb.toString(); 
	}
	
	/**
	 * Parses a setting node and generates an answer for it.
	 *
	 * @param requestElement request element.
	 * @param descriptor descriptor element.
	 * @param parentName Name of the father of the node to parse.
	 * @param sb String buffer where to write the generated XML answer.
	 * 
	 * @see #parseQueryRequest(RCIRequestElement, Descriptor)
	 * @see #parseSetSettingResquest(RCIRequestElement, Descriptor)
	 */
	private void parseSettingNode(RCIRequestElement requestElement, AbstractXMLElement descriptor, 
			String parentName, StringBuffer sb) {
		
		AbstractXMLElement child;
		RCIRequestElement childRequest;

		if (requestElement.hasElements()) {
			// The node has more elements inside.
			Vector children = requestElement.getElements();
			// Unlike queries, every node with children is wrapped in its own tags here, including
			// the top-level one.
			sb.append(new StringBuffer("<").append(requestElement.getName()).append(">").toString());
			
			for (int i = 0; i < children.size(); i++) {
				childRequest = (RCIRequestElement) children.elementAt(i);
				// An unknown setting adds an error without stopping the remaining siblings.
				child = descriptor.getChild(childRequest.getName());
				
				if (child != null) {
					parseSettingNode(childRequest, child, requestElement.getName(), sb);
				} else {
					// Error: unknown setting.
					sb.append(rciHandler.generateErrorResponse(4,requestElement.getName(), "Unknown setting: " + childRequest.getName()));
				}
			}
			
			sb.append(new StringBuffer("</").append(requestElement.getName()).append(">").toString());
		} else {
			// The node has no elements inside, so process the setting.
			sb.append(setSetting(descriptor, parentName, requestElement.getValue()));
		} 
	}
	
	/**
	 * Sets the desired setting value for the provided Descriptor.
	 *  
	 * @param descriptorElement The descriptor element for the setting.
	 * @param parentName The name of the current setting group to set.
	 * @param value The value to set to the destination setting.
	 * 
	 * @return The set operation response.
	 */
	private String setSetting(AbstractXMLElement descriptorElement, String parentName, String value) {
		StringBuffer sb = new StringBuffer();
		
		// Only Element descriptors hold settable values; groups give an error.
		if (!(descriptorElement instanceof Element)) {
			// Error: invalid setting.
			sb.append(rciHandler.generateErrorResponse(7,TAG_SET_SETTING, "Invalid setting"));
			return sb.toString();
		}
		
		Element element = (Element)descriptorElement;
		
		// Read-only settings get a warning rather than an error, and their value is not validated.
		if (element.isReadOnly()) {
			// Warning: read-only setting.
			sb.append(rciHandler.generateWarningResponse(7, 
						TAG_SET_SETTING, "Read only setting: " + element.getName()));
		} else if (!element.validateValue(value)) {
			// Error: received an invalid value format.
			sb.append(rciHandler.generateErrorResponse(5, 
					TAG_SET_SETTING, "Received invalid value: " + value));
		} else {
			// Ok: set the setting value.
			String answer = rciSettingsManager.setSettingValue(parentName, 
					element.getName(), value, this.connector);
		
			if (answer != null) {
				sb.append(answer);
			} else {
				// String.valueOf turns a null parent name into the text "null" in the error
				// message.
				sb.append(rciHandler.generateErrorResponse(4, TAG_SET_SETTING,
						parentName + " - " + element.getName()));
			}
		}
		
		return sb.toString();
	}

	/**
	 * Returns the name for the provided <code>AbstractXMLElement</code> depending on the element type.
	 * 
	 * @param descriptorElement The <code>AbstractXMLElement</code> to get its name.
	 * 
	 * @return The name of the <code>AbstractXMLElement</code>.
	 */
	private String getDescriptorNodeName(AbstractXMLElement descriptorElement) {
		if (descriptorElement instanceof Descriptor) {
			// Descriptors are named by getElement(), not by a name attribute.
			return ((Descriptor)descriptorElement).getElement();
		} else if (descriptorElement instanceof Element) {
			return ((Element)descriptorElement).getName();
		} else if (descriptorElement instanceof Attribute) {
			return ((Attribute)descriptorElement).getName();
		} else {
			// An unrecognised type or null gives an empty name rather than throwing.
			return "";
		}
	}

	/**
	 * Parses an incoming do_command request and generates the answer.
	 * 
	 * @param requestElement  The XML element do_command.
	 * 
	 * @return The answer to the do_command.
	 */
	public String parseDoCommandRequest(RCIRequestElement requestElement) {
		
		String response = ""; 
		StringBuffer sb = new StringBuffer();
		String target = requestElement.getAttributeValue("target");
		
		// Targets match without regard to case; any other target is passed to the custom data
		// request handler.
		int targetID = getTargetID(target);
		
		switch (targetID) {
			case 0 :
				sb.append(generateFileSystemAnswer(requestElement));
				break;
			case 1 :
				sb.append(generateZigBeeAnswer(requestElement));
				break;
			default :
				sb.append(generateCustomTargetAnswer(target, requestElement));
				break;
		}
		
		response = sb.toString();
		
		return response;
	}
	
	private String generateFileSystemAnswer(RCIRequestElement requestElement) {
		
		StringBuffer sb = new StringBuffer();
		
		// A request without children gives an empty string, with no do_command wrapper.
		if (requestElement.hasElements()) {
			sb.append("<do_command target='file_system'>");

			if (fileSystemHook != null) {
				
				Vector children = requestElement.getElements();
				RCIRequestElement childRequest;
				RCIEvent event;
				
				for (int i = 0; i < children.size(); i++) {
					
					childRequest = (RCIRequestElement) children.elementAt(i);		
				
					// Each operation is reported as an event before it is dispatched, including
					// unknown ones.
					event = new RCIEvent(RCIEvent.TYPE_DO_COMMAND, "file_system", childRequest.toString());
					
					connector.notifyEvent(event);

					String operation = childRequest.getName();
					
					if (StringUtils.equalsIgnoreCase(operation, "ls"))
						sb.append(generateListFilesAnswer(childRequest));
					else if (StringUtils.equalsIgnoreCase(operation, "put_file"))
						sb.append(generatePutFileAnswer(childRequest));
					else if (StringUtils.equalsIgnoreCase(operation, "get_file"))
						sb.append(generateGetFileAnswer(childRequest));
					else if (StringUtils.equalsIgnoreCase(operation, "rm"))
						sb.append(generateRemoveAnswer(childRequest));
					else
						sb.append(rciHandler.generateErrorResponse(6, TAG_DO_COMMAND, operation));
				}
			} else {
				// Without a hook, one error is returned for the whole request, whatever its
				// operations.
				sb.append(rciHandler.generateErrorResponse(6, TAG_DO_COMMAND, "File system is disabled"));
			}
			sb.append("</do_command>");
		}
		return sb.toString();
	}
	
	private String generateRemoveAnswer(RCIRequestElement requestElement) {
		StringBuffer sb = new StringBuffer();
		String fileName = requestElement.getAttributeValue("name");
		
		connector.notifyEvent(FileSystemEvent.newRemoveFileEvent(fileName));
		
		// The path is checked before the file system is touched; rootDir and the name are joined
		// with no separator inserted.
		if (!isWithinRootDir(fileName)
				|| !fileSystemHook.fileExists(rootDir + fileName)) {
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_REMOVE, fileName, FileSystemEvent.ERROR_PATH_NOT_FOUND));
			sb.append(rciHandler.generateErrorResponse(3, "rm", fileName));
			return sb.toString();
		}
		
		// Try to remove the file
		try {
			fileSystemHook.removeFile(rootDir + fileName);
			//If it is removed, response
			sb.append(new StringBuffer("<rm name=\"").append(fileName).append("\" />").toString());
		} catch (Exception e) {
			//If cannot be removed, generate an error
			connector.getLogger().logException(e);
			// A failed removal reports a different last event argument than the failed path check
			// above.
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_REMOVE, fileName, FileSystemEvent.ERROR_FATAL));
			sb.append(rciHandler.generateErrorResponse(6, "rm", fileName));
		} 
		return sb.toString();
	}
	
	private String generateGetFileAnswer(RCIRequestElement requestElement) {
		StringBuffer sb = new StringBuffer();
		String fileName = requestElement.getAttributeValue("name");
		
		connector.notifyEvent(FileSystemEvent.newFileDownloadEvent(fileName));
		
		// Download and remove share the same guard: the path stays under the root, and the file
		// exists.
		if (!isWithinRootDir(fileName)
				|| !fileSystemHook.fileExists(rootDir + fileName)) {
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_DOWNLOAD, fileName, FileSystemEvent.ERROR_PATH_NOT_FOUND));
			sb.append(rciHandler.generateErrorResponse(6, "get_file", fileName));
			return sb.toString();
		}
		
		try {
			// Obtain the data contents and encode them.
			byte[] content = fileSystemHook.getByteArrayFromFile(rootDir + fileName);

			sb.append(new StringBuffer("<get_file name=\"").append(fileName).append("\">").toString());
			// File contents are returned Base64 encoded inside a data element.
			String data = Base64Utils.encodeBytes(content);
			sb.append(new StringBuffer("<data>").append(data).append("</data>").toString());
			sb.append("</get_file>");
		} catch (Exception e) {
			connector.getLogger().logException(e);
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_DOWNLOAD, fileName, FileSystemEvent.ERROR_FATAL));
			sb.append(rciHandler.generateErrorResponse(3, "get_file", fileName));
		}
	
		return sb.toString();
	}
	
	private String generateListFilesAnswer(RCIRequestElement requestElement) {
		StringBuffer sb = new StringBuffer();
		String dir = requestElement.getAttributeValue("dir");
		
		connector.notifyEvent(FileSystemEvent.newFileListEvent(dir));
		
		String home = rootDir + dir;
		
		// The listing root is built before the check because it is also passed to fileExists and
		// listFiles.
		if (!isWithinRootDir(dir) || !fileSystemHook.fileExists(home)) {
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_LIST, dir, FileSystemEvent.ERROR_PATH_NOT_FOUND));
			sb.append(rciHandler.generateErrorResponse(4, "ls", "Path not found: " + dir));
			return sb.toString();
		}
		
		String files[] = fileSystemHook.listFiles(home);
		
		// A null listing is answered with the same not-found error as a missing path.
		if (files == null) {
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_LIST, dir, FileSystemEvent.ERROR_PATH_NOT_FOUND));
			sb.append(rciHandler.generateErrorResponse(4, "ls", "Path not found: " + dir));
			return sb.toString();
		}
		
		sb.append(new StringBuffer("<ls dir='").append(dir).append("'>").toString());
		
		for (int i = 0; i < files.length; i++) {			
			String f = files[i];
			
			// Each entry is classified using the string returned by listFiles.
			if (fileSystemHook.isDirectory(f)) {
				// If it is a directory print it as it is
				sb.append(new StringBuffer("<dir name = '").append(fileSystemHook.getName(f)).append("' />")
						.toString());
			} else {
				sb.append(new StringBuffer("<file name= '").append(fileSystemHook.getName(f)).append("' size = '")
						.append(fileSystemHook.getFileSize(f)).append("' />").toString());
			}
		}
		
		sb.append("</ls>");
		return sb.toString();
	}
	
	private String generatePutFileAnswer(RCIRequestElement requestElement) {
		StringBuffer sb = new StringBuffer();
		
		String fileName = requestElement.getAttributeValue("name");
		// The first child holds the Base64 data; a put_file with no children throws
		// ArrayIndexOutOfBoundsException here.
		RCIRequestElement data = (RCIRequestElement) requestElement.getElements().elementAt(0);
		connector.notifyEvent(FileSystemEvent.newFileUploadEvent(fileName));
		
		if (!isWithinRootDir(fileName)) {
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, fileName, FileSystemEvent.ERROR_FATAL));
			sb.append(rciHandler.generateErrorResponse(1, "put_file", fileName));
			return sb.toString();
		}
		
		// The data is decoded before the storage check so that the real byte count is checked, not
		// the encoded length.
		byte[] content = Base64Utils.decode(data.getValue());
		
		if (!fileSystemHook.enoughStorageSizeAvailable(rootDir, content.length)) {
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, fileName, FileSystemEvent.ERROR_INSUFFICENT_STORAGE));
			sb.append(rciHandler.generateErrorResponse(1, "put_file", fileName));
			return sb.toString();
		}
		
		try {
			// Store the file with the selected filename
			fileSystemHook.createFileFromByteArray(rootDir + fileName, content);
			sb.append(new StringBuffer("<put_file name='").append(fileName).append("'/>").toString());
		} catch (Exception e) {
			connector.getLogger().logException(e);
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, fileName, FileSystemEvent.ERROR_FATAL));
			sb.append(rciHandler.generateErrorResponse(1, "put_file", fileName));
		} catch (OutOfMemoryError e) {
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, fileName, FileSystemEvent.ERROR_OUT_OF_MEMORY));
			sb.append(rciHandler.generateErrorResponse(4, "put_file", fileName));
		}
		return sb.toString();
	} 
	
	/**
	 * Checks that the provided relative path has no parent directory
	 * segments, so that it resolves inside the storage root directory.
	 * 
	 * @param path The path relative to the storage root directory.
	 * 
	 * @return <code>true</code> if the path stays inside the root directory.
	 */
	private boolean isWithinRootDir(String path) {
		if (path == null) {
			// A null path counts as inside the root.
			return true;
		}
		int start = 0;
		int len = path.length();
		// Looping to len means the final segment is also checked; the i == len test comes first,
		// so charAt is never called past the end.
		for (int i = 0; i <= len; i++) {
			if (i == len || path.charAt(i) == '/' || path.charAt(i) == '\\') {
				// Only a segment that is exactly ".." is rejected; for example "a/../b" and "..\x"
				// fail, while "..a" and "a/..." pass. Both slash kinds split segments.
				if (i - start == 2 && path.charAt(start) == '.' && path.charAt(start + 1) == '.') {
					return false;
				}
				start = i + 1;
			}
		}
		return true;
	}
	
	/**
	 * 99 is just a value that matches no case, so it sends the request to the default branch.
	 */
	private int getTargetID(String target) {
		
		if (StringUtils.equalsIgnoreCase(target, "file_system"))
			return 0;
		else if (StringUtils.equalsIgnoreCase(target, "zigbee"))
			return 1;
		else 
			return 99;
	}
	
	private String extractData(String doCommandRequest) {
		// The whole matched opening tag is removed, leaving only the inner content.
		RE regex = new RE("< ?do_command target ?= ?\"(.+?)\" ?>");
		if (regex.match(doCommandRequest))
			doCommandRequest =  StringUtils.replace(doCommandRequest, regex.getParen(0),"");		
			
		regex = new RE("< ?/ ?do_command ?>");
		if (regex.match(doCommandRequest))
			doCommandRequest =  StringUtils.replace(doCommandRequest, regex.getParen(0),"");	
		
		return doCommandRequest;
	}
	
	private String generateCustomTargetAnswer(String target, RCIRequestElement data) {
		
		// The event and the handler each get their own extracted copy of the request content.
		RCIEvent event = new RCIEvent(RCIEvent.TYPE_DO_COMMAND, target, extractData(data.toString()));
		connector.notifyEvent(event);
		
		// A missing handler and a null answer give the same error.
		if (connector.getDataRequestHandler() == null)
			return rciHandler.generateErrorResponse(2, TAG_DO_COMMAND, target);
		
		String answer = connector.getDataRequestHandler().handleDataRequest(target, extractData(data.toString()));
		
		if (answer == null)
			return rciHandler.generateErrorResponse(2, TAG_DO_COMMAND, target);
		
		// The target has been handled
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer("<do_command target='").append(target).append("'>").toString());
		sb.append(answer);
		sb.append("</do_command>");
		return sb.toString();
		
	}
	
	private String generateZigBeeAnswer(RCIRequestElement data) {
		
		RCIEvent event = new RCIEvent(RCIEvent.TYPE_DO_COMMAND, "zigbee", extractData(data.toString()));
		connector.notifyEvent(event);
		
		String answer = null;
		
		if (rciHandler.getRCIHook() != null)
			answer = rciHandler.getRCIHook().handleZigbeeRequest(extractData(data.toString()));
		
		// If there is no answer generate the corresponding error
		if (answer == null)
			answer = rciHandler.generateErrorResponse(2, "zigbee", "zigbee");
		// Unlike custom targets, the ZigBee answer is returned without a do_command wrapper.
		return answer;
	}

}
