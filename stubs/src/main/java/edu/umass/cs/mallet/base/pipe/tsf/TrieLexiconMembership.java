/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.pipe.tsf;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;

import java.io.File;
import java.io.FileNotFoundException;

/** Gives the lexicon name to every token of a run that is an entry (of one or more words) of the lexicon; without a name, the file name. */
public class TrieLexiconMembership extends Pipe {

	private static final long serialVersionUID = 1L;

	private cc.mallet.pipe.tsf.TrieLexiconMembership features;

	public TrieLexiconMembership(String name, File lexiconFile, boolean ignoreCase) throws FileNotFoundException {
		features = new cc.mallet.pipe.tsf.TrieLexiconMembership(name, lexiconFile, ignoreCase);
	}

	public TrieLexiconMembership(File lexiconFile, boolean ignoreCase) throws FileNotFoundException {
		this(lexiconFile.getName(), lexiconFile, ignoreCase);
	}

	public Instance pipe(Instance carrier) {
		return (Instance) features.pipe(carrier);
	}
}
