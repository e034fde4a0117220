/*
 * Builds one rci_reply per request by answering each child command in order and joining the
 * answers. The constructor parses the hook's descriptor once. Settings and state commands are then
 * matched to one of its sub-descriptors and passed to RCIParser. do_command goes straight to the
 * parser. reboot and set_factory_default are handled here. Every known command except do_command
 * first raises an RCIEvent.
 */
package com.pelviza.connector.java.core.facilities.rci;

import com.pelviza.connector.java.core.AbstractCloudConnector;
import com.pelviza.connector.java.core.events.ConnectionEvent;
import com.pelviza.connector.java.core.events.RCIEvent;
import com.pelviza.connector.java.core.facilities.messaging.FileSystemHook;
import com.pelviza.connector.java.core.facilities.rci.descriptor.Descriptor;
import com.pelviza.connector.java.core.facilities.rci.descriptor.DescriptorHandler;
import com.pelviza.connector.java.core.facilities.rci.descriptor.QueryDescriptor;
import com.pelviza.connector.java.core.facilities.rci.settings.RCISettingsManager;

import java.util.Vector;

/**
 * Answers an RCI request: each command of the rci_request goes to {@link RCIParser}, or to the
 * descriptor that the RCI hook gives, and the answers are joined in one rci_reply.
 */
public class RCIHandler implements RCIConstants {

	private RCIFacility rciFacility;
	private RCIHook rciHook;
	private RCIParser rciParser;

	/**
	 * The parsed descriptor of the hook, {@code null} without a hook or when it does not parse.
	 */
	private QueryDescriptor queryDescriptor;

	public RCIHandler(RCIFacility rciFacility, RCIHook rciHook, FileSystemHook fileSystemHook) {
		this.rciFacility = rciFacility;
		this.rciHook = rciHook;
		this.rciParser = new RCIParser(this, new RCISettingsManager(rciHook), fileSystemHook);
		// Without a hook there is no descriptor and no error event. Descriptor-based commands then
		// answer with error id 2, "No descriptor".
		if (rciHook != null) {
			try {
				queryDescriptor = DescriptorHandler.parseDescriptorFile(rciHook.getDescriptorFile());
			} catch (Exception e) {
				getConnector().getLogger().logException(e);
			}
			// Both a thrown exception and a parse that returns null end here, and both are
			// reported as a descriptor error.
			if (queryDescriptor == null)
				getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_DESCRIPTOR_ERROR));
		}
	}

	public RCIFacility getRCIFacility() {
		return rciFacility;
	}

	public RCIHook getRCIHook() {
		return rciHook;
	}

	/**
	 * Returns the reply to an rci_request element: the answer of each of its commands, in order.
	 */
	public String handleRequest(RCIRequestElement request) {
		StringBuffer reply = new StringBuffer("<").append(TAG_RCI_REPLY).append(" ").append(ATTRIBUTE_VERSION)
				.append("=\"").append(RCI_VERSION).append("\">");
		Vector commands = request.getElements();
		// A request with no commands still gets an empty rci_reply element.
		for (int i = 0; commands != null && i < commands.size(); i++)
			reply.append(handleCommand((RCIRequestElement) commands.elementAt(i)));
		return reply.append("</").append(TAG_RCI_REPLY).append(">").toString();
	}

	private String handleCommand(RCIRequestElement command) {
		String name = command.getName();
		if (name.equals(TAG_DO_COMMAND)) {
			// The parser reports do_command events itself, with their target.
			return rciParser.parseDoCommandRequest(command);
		} else if (name.equals(TAG_REBOOT)) {
			// The event is raised before rebooting, so listeners hear of it first. The reply is
			// returned only if reboot() returns.
			getConnector().notifyEvent(new RCIEvent(RCIEvent.TYPE_REBOOT));
			getConnector().getSystemManager().reboot();
			return "<" + TAG_REBOOT + "/>";
		} else if (name.equals(TAG_SET_FACTORY_DEFAULT)) {
			getConnector().notifyEvent(new RCIEvent(RCIEvent.TYPE_SET_FACTORY_DEFAULTS));
			// The event is still raised, but the command itself is answered with error id 1.
			return generateErrorResponse(1, name, "Command not supported");
		}

		// An unknown name gets error id 1 and raises no event.
		int eventType;
		if (name.equals(TAG_QUERY_SETTING))
			eventType = RCIEvent.TYPE_QUERY_SETTING;
		else if (name.equals(TAG_SET_SETTING))
			eventType = RCIEvent.TYPE_SET_SETTING;
		else if (name.equals(TAG_QUERY_STATE))
			eventType = RCIEvent.TYPE_QUERY_STATE;
		else if (name.equals(TAG_SET_STATE))
			eventType = RCIEvent.TYPE_SET_STATE;
		else if (name.equals(TAG_QUERY_DESCRIPTOR))
			eventType = RCIEvent.TYPE_QUERY_DESCRIPTOR;
		else
			return generateErrorResponse(1, name, "Unknown command");
		// The event is raised even when no descriptor exists to answer the command.
		getConnector().notifyEvent(new RCIEvent(eventType, command.toString()));

		if (queryDescriptor == null)
			return generateErrorResponse(2, name, "No descriptor");
		// query_descriptor is answered by the whole descriptor, not by one of its parts.
		if (eventType == RCIEvent.TYPE_QUERY_DESCRIPTOR)
			return queryDescriptor.handleQueryDescriptorRequest(command);
		Descriptor descriptor;
		switch (eventType) {
		case RCIEvent.TYPE_QUERY_SETTING:
			descriptor = queryDescriptor.getQuerySettingDescriptor();
			break;
		case RCIEvent.TYPE_SET_SETTING:
			descriptor = queryDescriptor.getSetSettingDescriptor();
			break;
		case RCIEvent.TYPE_QUERY_STATE:
			descriptor = queryDescriptor.getQueryStateDescriptor();
			break;
		// Only set_state reaches the default branch, since query_descriptor has already returned.
		default:
			descriptor = queryDescriptor.getSetStateDescriptor();
		}
		// A sub-descriptor missing from the document makes its command unknown.
		if (descriptor == null)
			return generateErrorResponse(1, name, "Unknown command");
		if (eventType == RCIEvent.TYPE_QUERY_SETTING || eventType == RCIEvent.TYPE_QUERY_STATE)
			return rciParser.parseQueryRequest(command, descriptor);
		// Both set_setting and set_state are handled by the same parser method.
		return rciParser.parseSetSettingResquest(command, descriptor);
	}

	/**
	 * Returns an error element: &lt;error id="4"&gt;&lt;desc&gt;...&lt;/desc&gt;&lt;hint&gt;...&lt;/hint&gt;&lt;/error&gt;.
	 */
	public String generateErrorResponse(int id, String description, String hint) {
		// Callers pass the command name as the description. For example, (2, "query_setting", "No
		// descriptor") gives <error id="2"><desc>query_setting</desc><hint>No
		// descriptor</hint></error>.
		return generateResponse("error", id, description, hint);
	}

	/**
	 * Returns a warning element, written as an error element is.
	 */
	public String generateWarningResponse(int id, String description, String hint) {
		return generateResponse("warning", id, description, hint);
	}

	private static String generateResponse(String tag, int id, String description, String hint) {
		// The description and hint are appended as given, with no escaping.
		return new StringBuffer("<").append(tag).append(" id=\"").append(id).append("\"><desc>").append(description)
				.append("</desc><hint>").append(hint).append("</hint></").append(tag).append(">").toString();
	}

	private AbstractCloudConnector getConnector() {
		// The connector is reached through the facility's EDP handler.
		return rciFacility.getHandler().getConnector();
	}
}
