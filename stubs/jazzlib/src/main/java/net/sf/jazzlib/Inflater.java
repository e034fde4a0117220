/*
 * Stand-in for Inflater of the jazzlib library (net.sf.jazzlib): it hands on to
 * java.util.zip.Inflater (zlib format).
 */
package net.sf.jazzlib;

public class Inflater {

	private final java.util.zip.Inflater inflater = new java.util.zip.Inflater();

	public void setInput(byte[] input) {
		inflater.setInput(input);
	}

	public boolean finished() {
		return inflater.finished();
	}

	public int inflate(byte[] output) throws DataFormatException {
		try {
			return inflater.inflate(output);
		} catch (java.util.zip.DataFormatException e) {
			throw new DataFormatException(e.getMessage());
		}
	}
}
