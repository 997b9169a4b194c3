/*
 * Replaces a LabelSequence target with a LabelsSequence of the same length, wrapping each
 * position's single Label in a one-element Labels. The data is left untouched, and the target must
 * already be a LabelSequence, or the cast fails.
 */
package de.fendedor.scai.bio.crf.pipe;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.Label;
import edu.umass.cs.mallet.base.types.LabelSequence;
import edu.umass.cs.mallet.base.types.Labels;
import edu.umass.cs.mallet.base.types.LabelsSequence;

/** This Pipe transforms a LabelSequence into a LabelsSequence.
 *
 */
public class LabelSequence2LabelsSequence extends Pipe {
	
	private static final long serialVersionUID = 1L;

	@Override
	public Instance pipe(Instance carrier) {
		LabelSequence s = (LabelSequence) carrier.getTarget();
		Labels allLabels[] = new Labels[s.size()];
		
		for (int i= 0;i<s.size();i++){
			Label l = s.getLabelAtPosition(i);
			allLabels[i] = new Labels(new Label[]{l});
		}
		
		
		carrier.setTarget(new LabelsSequence(allLabels));
		return carrier;
		
	}

}
