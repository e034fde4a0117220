package com.pelviza.connector.java.core.compression;

import java.util.Hashtable;

/**
 * CompressionAlgorithm class.
 * 
 * This class is used to represent a compression algorithm to be used within the
 * Cloud Connector. It has an ID number and a description for users.
 */
public class CompressionAlgorithm {

	/* Identificators and descriptions for the compression algorithms */
	public static final int ID_NONE = 0x00;
	/**
	 * 0xFF fits in a short as 255, so the cast in ALGORITHM_ZLIB keeps the value.
	 */
	public static final int ID_ZLIB = 0xFF;
	
	/* Static object that contains all the supported compression algorithms by
	 * the Cloud Connector */
	public static final CompressionAlgorithm ALGORITHM_NONE = new CompressionAlgorithm((short)ID_NONE,
			"No compression (default and required)");
	public static final CompressionAlgorithm ALGORITHM_ZLIB = new CompressionAlgorithm((short)ID_ZLIB,
			"ZLIB compressed data fomat");
	
	/* Array with all the compression algorithms supported by the Cloud Connector. */
	public static final CompressionAlgorithm[] SUPPORTED_ALGORITHMS = new CompressionAlgorithm[] {
		ALGORITHM_ZLIB
	};
	
	/* Hashtable to simulate the CompressionAlgorithm enumeration */
	private static Hashtable lookupTable = new Hashtable();

	static {
		// Initialize the Compression Algorithm lookup table.
		lookupTable.put(new Integer(ID_NONE), ALGORITHM_NONE);
		// Keys are Integers in the range 0 to 255, matching the masked value built in getById.
		lookupTable.put(new Integer(ID_ZLIB), ALGORITHM_ZLIB);
	}
	
	/* ID of this compression algorithm */
	private short id;
	
	/* Description of this compression algorithm */
	private String description;
	
	/**
	 * Class constructor.
	 * 
	 * @param id ID of the compression algorithm.
	 * @param description Description of the compression algorithm.
	 * 
	 * @see CompressionAlgorithm#ID_NONE
	 * @see CompressionAlgorithm#ID_ZLIB
	 * @see CompressionAlgorithm#ALGORITHM_NONE
	 * @see CompressionAlgorithm#ALGORITHM_ZLIB
	 */
	private CompressionAlgorithm(short id, String description) {
		// The constructor is private, so ALGORITHM_NONE and ALGORITHM_ZLIB are the only instances
		// and can be compared by reference.
		this.id = id;
		this.description = description;
	}
	
	/**
	 * Returns the ID of the algorithm.
	 * 
	 * @return ID of the algorithm.
	 */
	public short getId() {
		return id;
	}
	
	/**
	 * Returns the description of the algorithm.
	 * 
	 * @return description of the algorithm.
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns the CompressionAlgorithm that corresponds to the specified id,
	 * or null if the id is not valid.
	 * 
	 * @param id Id of the algorithm to return. 
	 * 
	 * @return CompressionAlgorithm that corresponds to the specified id, or
	 * 		   null if the id is not valid.
	 */
	public static CompressionAlgorithm getById(short id) {
		// Only the low byte is used, unsigned, so (short)-1 and 0x1FF both map to 255 and return
		// ALGORITHM_ZLIB. Any other unknown id returns null. ALGORITHM_NONE is found here even
		// though it is not in SUPPORTED_ALGORITHMS.
		return (CompressionAlgorithm)lookupTable.get(new Integer(id & 0x000000FF));
	}
}
