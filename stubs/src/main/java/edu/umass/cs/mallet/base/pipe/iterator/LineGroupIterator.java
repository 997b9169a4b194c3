/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.pipe.iterator;

import edu.umass.cs.mallet.base.types.Instance;

import java.io.Reader;
import java.util.regex.Pattern;

/**
 * One instance per group of lines between boundary lines; the group's text is the data. The
 * boundary lines are left out of the groups: kept, MALLET 2.0.8 repeats the last one at the end
 * of the input as groups of their own without end.
 */
public class LineGroupIterator extends cc.mallet.pipe.iterator.LineGroupIterator {

	public LineGroupIterator(Reader input, Pattern lineBoundaryRegex, boolean skipBoundary) {
		super(input, lineBoundaryRegex, true);
	}

	public Instance next() {
		cc.mallet.types.Instance group = super.next();
		return new Instance(group.getData(), group.getTarget(), group.getName(), group.getSource());
	}

	public Instance nextInstance() {
		return next();
	}
}
