package com.pelviza.connector.java.core.facilities.messaging;

/**
 * Platform-specific file access, for the server's file system requests. Paths are absolute on the
 * device; requests name them relative to {@link #getStorageRootDir()}.
 */
public interface FileSystemHook {

	/**
	 * Returns the root directory of the connector's storage.
	 */
	public String getStorageRootDir();

	public boolean fileExists(String path);

	public boolean isDirectory(String path);

	/**
	 * Returns the name of the file or directory, without its folder.
	 */
	public String getName(String path);

	public long getFileSize(String path);

	/**
	 * Returns the paths of the entries of a directory, {@code null} when it cannot be listed.
	 */
	public String[] listFiles(String path);

	public byte[] getByteArrayFromFile(String path) throws Exception;

	/**
	 * Writes the file, replacing one that exists.
	 */
	public boolean createFileFromByteArray(String path, byte[] data) throws Exception;

	public void removeFile(String path) throws Exception;

	/**
	 * Returns whether the directory's storage has more than <code>filesize</code> bytes free.
	 */
	public boolean enoughStorageSizeAvailable(String dir, int filesize);
}
