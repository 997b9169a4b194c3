/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.pipe;

import edu.umass.cs.mallet.base.types.Alphabet;
import edu.umass.cs.mallet.base.types.Instance;

/**
 * MALLET 0.4's Pipe: a step that changes an instance in place. MALLET 2.0.8 runs it through
 * pipe(Instance) of this package's Instance.
 */
public abstract class Pipe extends cc.mallet.pipe.Pipe {

	private static final long serialVersionUID = 1L;

	public Pipe() {
		super();
	}

	public Pipe(Alphabet dataDict, Alphabet targetDict) {
		super(dataDict, targetDict);
	}

	/** Creates the alphabets of the classes given; null gives none. */
	public Pipe(Class dataDictClass, Class targetDictClass) {
		this(newAlphabet(dataDictClass), newAlphabet(targetDictClass));
	}

	private static Alphabet newAlphabet(Class alphabetClass) {
		try {
			return alphabetClass == null ? null : (Alphabet) alphabetClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public abstract Instance pipe(Instance carrier);

	public cc.mallet.types.Instance pipe(cc.mallet.types.Instance carrier) {
		return pipe((Instance) carrier);
	}

	public Alphabet getDataAlphabet() {
		return (Alphabet) super.getDataAlphabet();
	}

	public Alphabet getTargetAlphabet() {
		return (Alphabet) super.getTargetAlphabet();
	}
}
