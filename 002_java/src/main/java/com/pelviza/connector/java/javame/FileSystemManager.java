/*
 * Maps the FileSystemHook operations onto JSR-75 FileConnection calls. Each call opens a fresh
 * connection from FILE_PREFIX plus the given path and closes it before returning. The query
 * methods (existence, size, directory, name, modification time, free space) catch errors and
 * answer with a neutral value such as false, 0 or null. The write and read methods let exceptions
 * reach the caller. Block updates go through a sibling ".tmp" file that replaces the original, and
 * the preferences manager is consulted only for the storage root directory.
 */
package com.pelviza.connector.java.javame;

import com.pelviza.connector.java.core.facilities.messaging.FileSystemHook;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Handles file system operations.
 */
class FileSystemManager implements FileSystemHook {
    /**
     * Held only to answer getStorageRootDir; no other method reads it.
     */
    private PreferencesManager preferencesManager;

    private static final String FILE_PREFIX = "file://";

    /**
     * Chunk size in bytes for the skip and copy loops of addDataToFile and readFile.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Class constructor. Instantiates a new {@code FileSystemManager} object
     * with the provided preferences manager.
     * @param preferencesManager The preferences manager selected for the configuration.
     */
    public FileSystemManager(PreferencesManager preferencesManager) {
        this.preferencesManager = preferencesManager;
    }

    /**
     * @see FileSystemHook#isSymbolicLink(String)
     */
    public boolean isSymbolicLink(String file) {
        // JavaME file connections are treated as never being links, so the answer is false for
        // every path.
        return false;
    }

    /**
     * @see FileSystemHook#fileExists(String)
     */
    public boolean fileExists(String path) {
        FileConnection fc = null;
        try {
            // Any failure to open the connection falls to the catch and reads as "does not exist".
            fc = (FileConnection) Connector.open(FILE_PREFIX + path);
            return fc.exists();
        } catch (Exception e) {
            return false;
        } finally {
            // A failure while closing is swallowed so it cannot replace the result already chosen.
            try {
                if(fc != null) {
                    fc.close();
                }
            } catch(IOException e) {
                // Do nothing.
            }
        }
    }

    /**
     * @see FileSystemHook#removeFile(String)
     */
    public void removeFile(String path) throws Exception {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(FILE_PREFIX + path);
            // There is no existence check here, so failures to open or delete, such as a missing
            // file, propagate to the caller.
            fc.delete();
        } finally {
            if(fc != null) {
                fc.close();
            }
        }
    }

    /**
     * @see FileSystemHook#getFileSize(String)
     */
    public long getFileSize(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(FILE_PREFIX + path);
            // A failed query is printed and returns 0, the same value an empty file gives.
            return fc.fileSize();
        } catch(Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                if(fc != null) {
                    fc.close();
                }
            } catch(IOException e) {
                // Do nothing.
            }
        }
    }

    /**
     * @see FileSystemHook#addDataToFile(String, byte[], int, boolean)
     */
    public void addDataToFile(String path, byte[] data, int blockOffset, boolean lastBlock) throws Exception {
        // Writes a block at blockOffset by rewriting the whole file through a temporary copy. The
        // original is streamed into the temp file with the block substituted, then the original is
        // deleted and the temp file is renamed to its name.
        FileConnection file = null, tmpFile = null;
        InputStream is = null;
        OutputStream out = null;
        try {
            file = (FileConnection) Connector.open(FILE_PREFIX + path);
            // A missing target is left alone: the call returns without creating it or writing
            // data.
            if(!file.exists()) {
                return;
            }

            if(!lastBlock) {
                // The temporary file sits beside the original, so "/root1/a.bin" uses
                // "/root1/a.bin.tmp"; an existing leftover is reused rather than recreated.
                tmpFile = (FileConnection) Connector.open(FILE_PREFIX +  file.getPath() + file.getName() + ".tmp");
                if(!tmpFile.exists()) {
                    tmpFile.create();
                }

                is = file.openInputStream();
                out = tmpFile.openOutputStream();

                byte[] buffer = new byte[BUFFER_SIZE];
                int nread = 0, offset = 0, len = 0;

                // Copies the first blockOffset bytes unchanged, asking for at most one buffer each
                // time; with blockOffset 2500 the reads are 1024, 1024 and 452. If the file is
                // shorter than blockOffset, the loop stops at end of file and the block follows
                // whatever exists.
                len = Math.min(blockOffset - offset, buffer.length);
                while (offset < blockOffset && (nread = is.read(buffer, 0, len)) > 0) {
                    offset += nread;
                    out.write(buffer, 0, nread);
                    len = Math.min(blockOffset - offset, buffer.length);
                }

                // The new block goes at this position, in place of the original bytes there.
                out.write(data);

                // Reads and discards the original bytes the block covers, so the block overwrites
                // rather than inserts; with blockOffset 2500 and 100 data bytes, skipping stops at
                // offset 2600.
                len = Math.min(blockOffset + data.length - offset, buffer.length);
                while (offset < blockOffset + data.length && (nread = is.read(buffer, 0, len)) > 0) {
                    offset += nread;
                    len = Math.min(blockOffset + data.length - offset, buffer.length);
                }

                // Everything after the block is copied unchanged, so the file keeps its length
                // unless the block reaches past its end.
                while((nread = is.read(buffer, 0, buffer.length)) > 0) {
                    out.write(buffer, 0, nread);
                }

                out.flush();

                // The original must be deleted before the rename, because the temp file takes over
                // its exact name.
                file.delete();
                tmpFile.rename(file.getName());
            } else {
                // For the last block the prefix is copied the same way but nothing after the block
                // is kept, so the file ends at blockOffset plus data.length; offset 2500 with 100
                // bytes yields a 2600-byte file even if the original was longer.
                tmpFile = (FileConnection) Connector.open(FILE_PREFIX +  file.getPath() + file.getName() + ".tmp");
                if(!tmpFile.exists()) {
                    tmpFile.create();
                }

                is = file.openInputStream();
                out = tmpFile.openOutputStream();

                byte[] buffer = new byte[BUFFER_SIZE];
                int nread = 0, offset = 0, len = 0;

                len = Math.min(blockOffset - offset, buffer.length);

                while (offset < blockOffset && (nread = is.read(buffer, 0, len)) > 0) {
                    offset += nread;
                    out.write(buffer, 0, nread);
                    len = Math.min(blockOffset - offset, buffer.length);
                }

                out.write(data);
                out.flush();

                file.delete();
                tmpFile.rename(file.getName());
            }
        } finally {
            // Streams are closed before the connections that opened them.
            if(out != null) out.close();
            if(is != null) is.close();
            if(tmpFile != null) tmpFile.close();
            if(file != null) file.close();
        }
    }

    /**
     * @see FileSystemHook#createFileFromByteArray(java.lang.String, byte[])
     */
    public boolean createFileFromByteArray(String path, byte[] data) throws Exception {
        // Null data is the only case answered with false; every other failure throws.
        if(data == null) {
            return false;
        }

        FileConnection fc = null;
        OutputStream out = null;
        try {
            fc = (FileConnection) Connector.open(FILE_PREFIX + path);
            // An existing file is removed first because create() fails on a file that already
            // exists, and this also leaves the result holding exactly the new bytes.
            if(fc.exists()) {
                fc.delete();
            }

            fc.create();

            out = fc.openOutputStream();
            out.write(data);
            out.flush();
        } finally {
            if(out != null) {
                out.close();
            }
            if(fc != null) {
                fc.close();
            }
        }
        return true;
    }

    /**
     * @see FileSystemHook#getByteArrayFromFile(String path)
     */
    public byte[] getByteArrayFromFile(String path) throws Exception {
        FileConnection fc = null;
        InputStream is = null;

        byte[] bytes = (byte[])null;

        try {
            fc = (FileConnection)Connector.open(FILE_PREFIX + path);
            is = fc.openInputStream();

            // The size is taken after the stream is opened; an empty file yields an empty array.
            long length = fc.fileSize();

            // A size beyond the int range cannot back a Java array, so null is returned instead of
            // data.
            if (length > Integer.MAX_VALUE) {
                // File is too large
                return null;
            }

            // Create the byte array to hold the data
            bytes = new byte[(int) length];

            // Read in the bytes
            int offset = 0;
            int numRead = 0;
            // The loop ends when the array is full or read returns -1 at end of file; a short read
            // just advances offset and asks again.
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }

            // Ensure all the bytes have been read in
            if (offset < bytes.length) {
                // Hitting end of file before the reported size is reported as an IOException
                // rather than returning a partly filled array.
                throw new IOException("Could not completely read file " + fc.getName());
            }
        } finally {
            if(is != null) is.close();
            if(fc != null) fc.close();
        }

        return bytes;
    }

    /**
     * @see FileSystemHook#readFile(String, byte[], int, int)
     */
    public void readFile(String path, byte[] data, int offset, int length) throws Exception {
        FileConnection file = null;
        InputStream is = null;

        try {
            // Builds the same file URL form that FILE_PREFIX gives; a missing file returns at once
            // and leaves data untouched.
            file = (FileConnection) Connector.open("file://" + path);
            if(!file.exists()) {
                return;
            }

            is = file.openInputStream();

            byte[] buffer = new byte[BUFFER_SIZE];
            int nread = 0, toread = 0, offs = 0;

            // Skips the first offset bytes by reading them into a scratch buffer; offset 3000
            // takes reads of 1024, 1024 and 952. The bytes that follow are stored in data from
            // index 0, not at data[offset].
            toread = Math.min(offset - offs, buffer.length);
            while (offs < offset && (nread = is.read(buffer, 0, toread)) > 0) {
                offs += nread;
                toread = Math.min(offset - offs, buffer.length);
            }

            // A read may return fewer bytes than asked for, so read until the block is full or
            // the file ends.
            int filled = 0;
            // If the file ends first, entries of data from index filled onward keep their previous
            // contents.
            while (filled < length && (nread = is.read(data, filled, length - filled)) > 0) {
                filled += nread;
            }
        } finally {
            if(is != null) is.close();
            if(file != null) file.close();
        }
    }

    /**
     * @see FileSystemHook#listFiles(String)
     */
    public String[] listFiles(String path) {
        FileConnection dir = null;
        String[] list = null;

        try {
            // Returns null both for a missing directory and for any error, and an empty array for
            // an empty directory.
            dir = (FileConnection) Connector.open(FILE_PREFIX + path);
            if(!dir.exists()) {
                return null;
            }

            Enumeration lst = dir.list();
            Vector v = new Vector();

            while (lst.hasMoreElements()) {
                String name = (String)lst.nextElement();
                v.addElement(name);
            }

            v.trimToSize();
            list = new String[v.size()];
            for (int i = 0; i < list.length; i++) {
                // Each entry becomes a full path: the directory's parent path and its own name,
                // which JSR-75 ends with "/" for a directory, followed by the entry name, as in
                // "/root1/" + "dir/" + "a.txt".
                list[i] = dir.getPath() + dir.getName() + (String) v.elementAt(i);
            }

        } catch(Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if(dir != null) {
                    dir.close();
                }
            } catch(IOException e) {
                // Do nothing.
            }
        }
        return list;
    }

    /**
     * @see FileSystemHook#isDirectory(String)
     */
    public boolean isDirectory(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(FILE_PREFIX + path);
            // A missing path answers false before isDirectory is asked.
            if(!fc.exists()) {
                return false;
            }

            return fc.isDirectory();
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if(fc != null) {
                    fc.close();
                }
            } catch(IOException e) {
                // Do nothing.
            }
        }
    }

    /**
     * @see FileSystemHook#getLastModified(String)
     */
    public long getLastModified(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(FILE_PREFIX + path);

            // Missing files and errors both give 0.
            if(!fc.exists()) {
                return 0;
            }

            return fc.lastModified();
        } catch(Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                if(fc != null) {
                    fc.close();
                }
            } catch(IOException e) {
                // Do nothing.
            }
        }
    }

    /**
     * @see FileSystemHook#getName(String)
     */
    public String getName(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(FILE_PREFIX + path);
            if(!fc.exists()) {
                return null;
            }

            // Only the final path element is returned; null means the path is missing or the query
            // failed.
            return fc.getName();
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if(fc != null) {
                    fc.close();
                }
            } catch(IOException e) {
                // Do nothing.
            }
        }
    }

    /**
     * @see FileSystemHook#enoughStorageSizeAvailable(String, int)
     */
    public boolean enoughStorageSizeAvailable(final String dir, final int filesize) {
        FileConnection rootFs = null;
        try {
            rootFs = (FileConnection) Connector.open(FILE_PREFIX + dir);
            // The comparison is strict, so exactly filesize free bytes counts as not enough; any
            // failure gives false.
            return rootFs.availableSize() > filesize;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if(rootFs != null) {
                    rootFs.close();
                }
            } catch(IOException e) {
                // Do nothing.
            }
        }


    }

    /**
     * @see FileSystemHook#getFileInputStream(String)
     */
    public InputStream getFileInputStream(String path) throws Exception {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(FILE_PREFIX + path);
            // The connection is closed in the finally block once the stream exists, so the caller
            // holds only the returned stream and is responsible for closing it.
            return fc.openInputStream();
        } finally {
            try {
                if(fc != null) {
                    fc.close();
                }
            } catch(IOException e) {
                // Do nothing.
            }
        }
    }

    /**
     * @see FileSystemHook#getStorageRootDir()
     */
    public String getStorageRootDir() {
        // Delegates to the preferences manager passed in at construction.
        return preferencesManager.getFileSystemRootDir();
    }
}
