/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.grmm.learning;

import edu.umass.cs.mallet.base.types.InstanceList;
import edu.umass.cs.mallet.base.types.Labels;
import edu.umass.cs.mallet.base.types.LabelsSequence;

import cc.mallet.grmm.learning.DefaultAcrfTrainer;
import cc.mallet.grmm.util.LabelsAssignment;
import cc.mallet.types.Instance;
import cc.mallet.types.LabelAlphabet;

/**
 * Trains an ACRF by MALLET 2.0.8's default trainer, which reads the labels as an assignment over
 * its own LabelAlphabet, with the entries of the labels' alphabet.
 */
public class ACRFTrainer {

	public boolean train(ACRF acrf, InstanceList training, int numIterations) {
		LabelAlphabet labels = new LabelAlphabet();
		for (Object entry : training.getTargetAlphabet().toArray())
			labels.lookupIndex(entry);
		cc.mallet.types.InstanceList assigned = new cc.mallet.types.InstanceList(training.getDataAlphabet(), null);
		for (Instance inst : training) {
			LabelsSequence target = (LabelsSequence) inst.getTarget();
			cc.mallet.types.Labels[] positions = new cc.mallet.types.Labels[target.size()];
			for (int i = 0; i < positions.length; i++) {
				Labels l = target.getLabels(i);
				positions[i] = new cc.mallet.types.Labels(new cc.mallet.types.Label[l.size()]);
				for (int j = 0; j < l.size(); j++)
					positions[i].set(j, labels.lookupLabel(l.get(j).getEntry()));
			}
			LabelsAssignment assignment = new LabelsAssignment(new cc.mallet.types.LabelsSequence(positions));
			assigned.add(new Instance(inst.getData(), assignment, inst.getName(), inst.getSource()));
		}
		return new DefaultAcrfTrainer().train(acrf, assigned, numIterations);
	}
}
