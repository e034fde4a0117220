/*
 * Gathers type names as string constants for code in this package to compare against or emit; Java
 * makes each field public static final, and any class implementing the interface can use them
 * unqualified.
 */
package com.pelviza.connector.java.core.facilities.rci.descriptor;

/**
 * This interface contains the descriptor types.
 * 
 */
public interface DescriptorTypes {

	public static final String STRING_TYPE = "string"; //$NON-NLS-1$
	public static final String MULTILINE_STRING_TYPE = "multiline_string"; //$NON-NLS-1$
	public static final String PASSWORD_TYPE = "password"; //$NON-NLS-1$
	public static final String INT32_TYPE = "int32"; //$NON-NLS-1$
	public static final String UINT32_TYPE = "uint32"; //$NON-NLS-1$
	public static final String HEX32_TYPE = "hex32"; //$NON-NLS-1$
	/**
	 * Its string differs from HEX32_TYPE's only by the "0x_" prefix, so an exact string comparison
	 * treats the two as separate types.
	 */
	public static final String X_HEX32_TYPE = "0x_hex32"; //$NON-NLS-1$
	public static final String FLOAT_TYPE = "float"; //$NON-NLS-1$
	public static final String ENUM_TYPE = "enum"; //$NON-NLS-1$
	public static final String ENUM_MULTI_TYPE = "enum_multi"; //$NON-NLS-1$
	public static final String ON_OFF_TYPE = "on_off"; //$NON-NLS-1$
	public static final String BOOLEAN_TYPE = "boolean"; //$NON-NLS-1$
	public static final String IPV4_TYPE = "ipv4"; //$NON-NLS-1$
	public static final String FQDNV4_TYPE = "fqdnv4"; //$NON-NLS-1$
	public static final String FQDNV6_TYPE = "fqdnv6"; //$NON-NLS-1$
	public static final String MULTI_TYPE = "multi"; //$NON-NLS-1$
	public static final String LIST_TYPE = "list"; //$NON-NLS-1$
	public static final String RAW_DATA_TYPE = "raw_data"; //$NON-NLS-1$
	public static final String XBEE_EXT_ADDR_TYPE = "xbee_ext_addr"; //$NON-NLS-1$
	public static final String FILE_NAME_TYPE = "file_name"; //$NON-NLS-1$
	public static final String MAC_ADDR_TYPE = "mac_addr"; //$NON-NLS-1$
	/**
	 * The string is "datetime", with no underscore, unlike the constant's name.
	 */
	public static final String DATE_TIME_TYPE = "datetime"; //$NON-NLS-1$
	/**
	 * A literal string, not null, so a comparison needs a value equal to "none".
	 */
	public static final String NONE_TYPE = "none"; //$NON-NLS-1$
}
