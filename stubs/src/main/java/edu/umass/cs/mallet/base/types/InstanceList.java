/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.types;

import edu.umass.cs.mallet.base.pipe.Pipe;

import java.util.Iterator;

/** A list of instances that have passed one pipe. */
public class InstanceList extends cc.mallet.types.InstanceList {

	private static final long serialVersionUID = 1L;

	public InstanceList(Pipe pipe) {
		super(pipe);
	}

	/** Runs every instance of the iterator through the pipe and adds it. */
	public void add(Iterator<cc.mallet.types.Instance> instances) {
		addThruPipe(instances);
	}

	public Instance getInstance(int index) {
		return (Instance) get(index);
	}

	public InstanceList getInstances() {
		return this;
	}
}
