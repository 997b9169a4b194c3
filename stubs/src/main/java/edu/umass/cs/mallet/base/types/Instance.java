/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.types;

import edu.umass.cs.mallet.base.pipe.Pipe;

/** MALLET 0.4's Instance: data, target, name and source. */
public class Instance extends cc.mallet.types.Instance {

	private static final long serialVersionUID = 1L;

	public Instance(Object data, Object target, Object name, Object source) {
		super(data, target, name, source);
	}

	/** A copy of this instance, run through the pipe. */
	public Instance getPipedCopy(Pipe pipe) {
		return pipe.pipe(new Instance(getData(), getTarget(), getName(), getSource()));
	}
}
