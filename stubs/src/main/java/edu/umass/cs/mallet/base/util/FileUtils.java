/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.util;

import java.io.File;
import java.io.Serializable;

public class FileUtils {

	private FileUtils() {}

	/** Serializes the object into the file. */
	public static void writeObject(File f, Serializable obj) {
		cc.mallet.util.FileUtils.writeObject(f, obj);
	}
}
