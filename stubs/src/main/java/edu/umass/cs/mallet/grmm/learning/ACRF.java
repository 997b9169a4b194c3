/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.grmm.learning;

import edu.umass.cs.mallet.base.pipe.Pipe;

/** An arbitrary-structure CRF over the factors that its templates add; print(PrintStream) prints it. */
public class ACRF extends cc.mallet.grmm.learning.ACRF {

	private static final long serialVersionUID = 1L;

	public ACRF(Pipe inputPipe, Template[] templates) {
		super(inputPipe, templates);
	}
}
