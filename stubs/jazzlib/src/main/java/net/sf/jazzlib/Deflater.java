/*
 * Stand-in for Deflater of the jazzlib library (net.sf.jazzlib), which no registry serves: it hands
 * on to java.util.zip.Deflater (zlib format).
 */
package net.sf.jazzlib;

public class Deflater {

	private final java.util.zip.Deflater deflater = new java.util.zip.Deflater();

	public void setInput(byte[] input) {
		deflater.setInput(input);
	}

	public void finish() {
		deflater.finish();
	}

	public int deflate(byte[] output) {
		return deflater.deflate(output);
	}

	public boolean finished() {
		return deflater.finished();
	}
}
