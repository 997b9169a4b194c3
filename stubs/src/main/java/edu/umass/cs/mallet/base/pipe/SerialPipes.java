/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.pipe;

import edu.umass.cs.mallet.base.types.Alphabet;
import edu.umass.cs.mallet.base.types.Instance;

/**
 * Pipes run one after another. The data alphabet is the last pipe's that has one, the target
 * alphabet the first pipe's that has one.
 */
public class SerialPipes extends Pipe {

	private static final long serialVersionUID = 1L;

	private Pipe[] pipes;

	public SerialPipes(Pipe[] pipes) {
		super(dataAlphabet(pipes), targetAlphabet(pipes));
		this.pipes = pipes;
	}

	private static Alphabet dataAlphabet(Pipe[] pipes) {
		for (int i = pipes.length - 1; i >= 0; i--)
			if (pipes[i].getDataAlphabet() != null)
				return pipes[i].getDataAlphabet();
		return null;
	}

	private static Alphabet targetAlphabet(Pipe[] pipes) {
		for (Pipe p : pipes)
			if (p.getTargetAlphabet() != null)
				return p.getTargetAlphabet();
		return null;
	}

	public Instance pipe(Instance carrier) {
		for (Pipe p : pipes)
			carrier = p.pipe(carrier);
		return carrier;
	}

	public int size() {
		return pipes.length;
	}

	public Pipe getPipe(int index) {
		return pipes[index];
	}
}
