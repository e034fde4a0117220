package com.pelviza.connector.java.core.facilities.messaging;

import com.pelviza.connector.java.core.events.FileSystemEvent;
import com.pelviza.connector.java.core.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The file system service of the messaging facility: the server puts, gets, lists and removes
 * files under the storage root, each in a request answered by a reply of the same transaction.
 * <p>
 * A request is the opcode (0 put, 1 get, 2 list, 3 remove), the path's length in two bytes and the
 * path (ISO-8859-1), relative to the storage root; a put carries the file's content after the path.
 * The reply is the opcode, a status (0 success, 1 error) and then the file's content for a get, a
 * line "d name" or "f name size" for each entry of a list, or the error's text.
 */
public class FileSystemService implements MessagingServiceCallback, DataServiceConstants {

	static final int OPCODE_PUT_FILE = FileSystemEvent.FILE_UPLOAD;
	static final int OPCODE_GET_FILE = FileSystemEvent.FILE_DOWNLOAD;
	static final int OPCODE_LIST_FILES = FileSystemEvent.FILE_LIST;
	static final int OPCODE_REMOVE_FILE = FileSystemEvent.FILE_REMOVE;
	static final int STATUS_SUCCESS = 0;
	static final int STATUS_ERROR = 1;

	private MessagingFacility messagingFacility;
	private FileSystemHook fileSystemHook;

	public FileSystemService(MessagingFacility messagingFacility, FileSystemHook fileSystemHook) {
		this.messagingFacility = messagingFacility;
		this.fileSystemHook = fileSystemHook;
	}

	public void handleNewChunk(int transactionId, boolean isRequest, byte[] data, boolean isLastDataChunk) {
		if (!isRequest || !isLastDataChunk)
			return;
		byte[] reply = handleRequest(data);
		messagingFacility.sendReply(MessagingFacilityService.FILE_SYSTEM_SERVICE_ID, transactionId,
				new ByteArrayInputStream(reply), reply.length);
	}

	private byte[] handleRequest(byte[] request) {
		int opcode = request.length > 0 ? request[0] & 0xFF : -1;
		String path = null;
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(opcode);
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(request, 1, request.length - 1));
			byte[] name = new byte[in.readUnsignedShort()];
			in.readFully(name);
			path = new String(name, ENCODING);
			String file = fileSystemHook.getStorageRootDir() + path;
			byte[] answer = new byte[0];
			switch (opcode) {
			case OPCODE_PUT_FILE:
				notifyEvent(FileSystemEvent.newFileUploadEvent(path));
				byte[] content = new byte[in.available()];
				in.readFully(content);
				if (!isWithinRootDir(path))
					return error(reply, opcode, path, FileSystemEvent.ERROR_INVALID_PARAMETER, "Invalid path: " + path);
				if (!fileSystemHook.enoughStorageSizeAvailable(fileSystemHook.getStorageRootDir(), content.length))
					return error(reply, opcode, path, FileSystemEvent.ERROR_INSUFFICENT_STORAGE, "Insufficient storage: " + path);
				fileSystemHook.createFileFromByteArray(file, content);
				break;
			case OPCODE_GET_FILE:
				notifyEvent(FileSystemEvent.newFileDownloadEvent(path));
				if (!isWithinRootDir(path) || !fileSystemHook.fileExists(file) || fileSystemHook.isDirectory(file))
					return error(reply, opcode, path, FileSystemEvent.ERROR_PATH_NOT_FOUND, "File not found: " + path);
				answer = fileSystemHook.getByteArrayFromFile(file);
				break;
			case OPCODE_LIST_FILES:
				notifyEvent(FileSystemEvent.newFileListEvent(path));
				String[] files = isWithinRootDir(path) && fileSystemHook.fileExists(file) ? fileSystemHook.listFiles(file) : null;
				if (files == null)
					return error(reply, opcode, path, FileSystemEvent.ERROR_PATH_NOT_FOUND, "Path not found: " + path);
				StringBuffer listing = new StringBuffer();
				for (int i = 0; i < files.length; i++) {
					if (fileSystemHook.isDirectory(files[i]))
						listing.append("d ").append(fileSystemHook.getName(files[i])).append('\n');
					else
						listing.append("f ").append(fileSystemHook.getName(files[i])).append(' ')
								.append(fileSystemHook.getFileSize(files[i])).append('\n');
				}
				answer = listing.toString().getBytes(ENCODING);
				break;
			case OPCODE_REMOVE_FILE:
				notifyEvent(FileSystemEvent.newRemoveFileEvent(path));
				if (!isWithinRootDir(path) || !fileSystemHook.fileExists(file))
					return error(reply, opcode, path, FileSystemEvent.ERROR_PATH_NOT_FOUND, "File not found: " + path);
				fileSystemHook.removeFile(file);
				break;
			default:
				return error(reply, opcode, path, FileSystemEvent.ERROR_REQUEST_FORMAT_ERROR, "Unknown opcode " + opcode);
			}
			reply.write(STATUS_SUCCESS);
			reply.write(answer);
		} catch (EOFException e) {
			return error(reply, opcode, path, FileSystemEvent.ERROR_REQUEST_FORMAT_ERROR, "Request too short");
		} catch (Exception e) {
			messagingFacility.getHandler().getConnector().getLogger().logException(e);
			return error(reply, opcode, path, FileSystemEvent.ERROR_FATAL, String.valueOf(e.getMessage()));
		}
		return reply.toByteArray();
	}

	private byte[] error(ByteArrayOutputStream reply, int opcode, String path, int errorType, String description) {
		notifyEvent(FileSystemEvent.newFileSystemErrorEvent(opcode, path, errorType));
		reply.write(STATUS_ERROR);
		try {
			reply.write(description.getBytes(ENCODING));
		} catch (IOException e) {
			// Writing to memory does not fail.
		}
		return reply.toByteArray();
	}

	/**
	 * Returns whether the path has no ".." segment, so that it stays under the storage root.
	 */
	private static boolean isWithinRootDir(String path) {
		String[] segments = StringUtils.split(StringUtils.replace(path, "\\", "/"), "/");
		for (int i = 0; i < segments.length; i++)
			if (segments[i].equals(".."))
				return false;
		return true;
	}

	private void notifyEvent(FileSystemEvent event) {
		messagingFacility.getHandler().getConnector().notifyEvent(event);
	}

	public void handleError(int transactionId, boolean isRequest, boolean fromSender, String error) {
		messagingFacility.getHandler().getConnector().getLogger()
				.logSystemError("File system transaction " + transactionId + " failed: " + error);
	}

	public void handleSendCompleted(int transactionId, boolean isRequest, InputStream data) {
	}
}
