package de.fendedor.scai.bio.crf.pipe;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.LabelAlphabet;
import edu.umass.cs.mallet.base.types.LabelSequence;

/** This pipe replaces the label sequence of an instance by a single binary label:
 * the first label of the alphabet if at least one token is labeled with B-,
 * otherwise the second label.
 * 
 */
public class LabelingForBasicClassifying extends Pipe{
		
	private static final long serialVersionUID = 1L;
		private LabelAlphabet alphabet;
	
	/**
	 * @param alphabet any two labels alphabet with the first label being the positive one
	 */
		public LabelingForBasicClassifying( LabelAlphabet alphabet) {
			super(null, LabelAlphabet.class);
			this.alphabet=  alphabet;
			
		}
		
		
		
		@Override
		public Instance pipe(Instance carrier) {
			
			boolean labelFound = false;

			LabelSequence labelSequence = (LabelSequence) carrier.getTarget();

			for (int i= 0; i<labelSequence.getLength();i++){

				// Only a B- prefix counts; a sequence with just I- or O labels, or an empty one,
				// gets label 1.
				if(((String)labelSequence.get(i)).startsWith("B-")){

					labelFound = true;
					break;
				}
			}

			if(labelFound){
				// Index 0 is taken as the positive label, so the alphabet passed in must hold it
				// first.
				carrier.setTarget(alphabet.lookupLabel(0));		
			}else{
				carrier.setTarget(alphabet.lookupLabel(1));
			}
			return carrier;
		}
}
