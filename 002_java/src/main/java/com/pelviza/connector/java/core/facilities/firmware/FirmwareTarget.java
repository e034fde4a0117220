package com.pelviza.connector.java.core.facilities.firmware;

import com.pelviza.connector.java.core.utils.ByteUtils;
import com.pelviza.connector.java.core.utils.HexUtils;

/**
 * This class represents a firmware target that is able to receive 
 * firmware updates in the connector.
 * 
 * @see FirmwareFacility
 *
 */
public class FirmwareTarget implements FirmwareConstants {
	
	/** The target value represented by this firmware target. */
	private int target;
	
	/** The maximum size this target is able to receive. */
	private int availableSize;
	
	/** The current version of this target's firmware. */
	private String version;
	
	private String label;
	private String regex;
	private String targetPath;
	
	/**
	 * Targets accept updates unless this is turned off with setAllowUpdate(false).
	 */
	private boolean allowUpdate = true;
	
	/**
	 * Without a label and a regex, the firmware ID string is empty and the info response ends
	 * after the code size.
	 */
	public FirmwareTarget(int target, String version, int availableSize) {
		this.target = target;
		this.availableSize = availableSize;
		this.version = version;
	}
	
	public FirmwareTarget(int target, String version, int availableSize, String label, String regex) {
		this.target = target;
		this.availableSize = availableSize;
		this.version = version;
		this.label = label;
		this.regex = regex;
	}

	public int getTarget() {
		return target;
	}
	
	public int getAvailableSize() {
		return availableSize;
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getRegex() {
		return regex;
	}
	
	public void setRegex(String regex) {
		this.regex = regex;
	}
	
	public byte[] getVersionAsByteArray() {
		return ByteUtils.versionToByteArray(version);
	}
	
	public void setAllowUpdate(boolean allowUpdate) {
		this.allowUpdate = allowUpdate;
	}
	
	public boolean isUpdateAllowed() {
		return this.allowUpdate;
	}
	
	/**
	 * The result is the label, then a newline and the regex when the regex is non-empty. Label "A"
	 * with regex "x" gives "A\nx", a null label with regex "x" gives "\nx", and both null gives
	 * "".
	 */
	public String getFirmwareIDString() {
		String idString = "";
		if (label != null) idString = label;
		if (regex != null && regex.length() > 0) {
			idString = idString + "\n" + regex;
		}
		return idString;
	}

	/**
	 * Generates a firmware info response (opcode 0x02) for this target.
	 * 
	 * @see FirmwareFacility#handleFirmwareInfoRequest(byte[])
	 * 
	 * @return The generated firmware info response for this target.
	 */
	public byte[] generateInfoMessage() {
		// The length and the copy below both count the ID's default-charset bytes.
		int len = OPCODE_LENGTH + TARGET_LENGTH + VERSION_LENGTH 
			+ CODESIZE_LENGTH + getFirmwareIDString().getBytes().length;
		byte[] messageArray = new byte[len];
		messageArray[OPCODE_OFFSET] = OPCODE_FIRMWARE_INFO_RESPONSE;
		// Only the low 8 bits of target fit in the target byte.
		messageArray[TARGET_OFFSET] = (byte) target;
		
		// Set the version.
		byte[] versionByte = getVersionAsByteArray();
		System.arraycopy(versionByte, 0, messageArray, VERSION_OFFSET, versionByte.length);
		
		// The available size goes into the code size field at offset 6, and the ID follows at
		// offset 10.
		System.arraycopy(HexUtils.intToByteArray(availableSize), 0, messageArray,
				OPCODE_LENGTH + TARGET_LENGTH + VERSION_LENGTH, CODESIZE_LENGTH);
		
		System.arraycopy(getFirmwareIDString().getBytes(), 0, messageArray,
				OPCODE_LENGTH + TARGET_LENGTH + VERSION_LENGTH + CODESIZE_LENGTH,
				getFirmwareIDString().getBytes().length);
		
		return messageArray;
	}
	
	/**
	 * Sets the file system path for this firmware target, if applicable.
	 * For example, /dev/firmware/0, /dev/firmware/1,...
	 * 
	 * @param targetPath The file system path for this firmware target.
	 *   Can be {@code null} for firmware targets that do not have or does
	 *   not require a file system path.
	 */
	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}
	
	/**
	 * Returns the file system path for this firmware target.
	 * 
	 * @return The file system path for this firmware target, 
	 *   {@code null} if there is not.
	 */
	public String getTargetPath() {
		return this.targetPath;
	}
	
	/**
	 * Returns the equality between this firmware target and the given object.
	 * <p>
	 * Only the target value of the two firmware targets will be compared.
	 * 
	 * @return {@code true} if both firmware targets are equal, {@code false} 
	 *   otherwise.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object arg0) {
		// Only the target id is compared; label, version and size are ignored.
		if (!(arg0 instanceof FirmwareTarget)) return false;
		if (((FirmwareTarget) arg0).getTarget() == this.target) return true;
		return false;
	}
}
