/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.fst;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Alphabet;
import edu.umass.cs.mallet.base.types.FeatureSelection;
import edu.umass.cs.mallet.base.types.InstanceList;
import edu.umass.cs.mallet.base.types.Sequence;

import cc.mallet.fst.CRF;
import cc.mallet.fst.CRFTrainerByLabelLikelihood;
import cc.mallet.types.FeatureSequence;
import cc.mallet.types.LabelAlphabet;
import cc.mallet.types.LabelSequence;

/** MALLET 0.4's linear-chain CRF, trained by MALLET 2.0.8's label likelihood trainer. */
public class CRF4 extends CRF {

	private static final long serialVersionUID = 1L;

	private double gaussianPriorVariance = 1.0;

	public CRF4(Pipe inputPipe, Pipe outputPipe) {
		super(inputPipe, outputPipe);
	}

	public Pipe getInputPipe() {
		return (Pipe) super.getInputPipe();
	}

	public Alphabet getInputAlphabet() {
		return (Alphabet) super.getInputAlphabet();
	}

	public Alphabet getOutputAlphabet() {
		return (Alphabet) super.getOutputAlphabet();
	}

	public void setGaussianPriorVariance(double variance) {
		gaussianPriorVariance = variance;
	}

	/**
	 * The features each set of weights may use: its own selection, else the features it has
	 * weights for.
	 */
	public FeatureSelection[] getFeatureSelections() {
		FeatureSelection[] selections = new FeatureSelection[getWeights().length];
		for (int i = 0; i < selections.length; i++) {
			java.util.BitSet bits = new java.util.BitSet();
			if (featureSelections[i] != null)
				bits.or(featureSelections[i].getBitSet());
			else
				for (int location = 0; location < getWeights()[i].numLocations(); location++)
					bits.set(getWeights()[i].indexAtLocation(location));
			selections[i] = new FeatureSelection(getInputAlphabet(), bits);
		}
		return selections;
	}

	private CRFTrainerByLabelLikelihood newTrainer() {
		CRFTrainerByLabelLikelihood trainer = new CRFTrainerByLabelLikelihood(this);
		trainer.setGaussianPriorVariance(gaussianPriorVariance);
		return trainer;
	}

	/** Trains on the training data; the evaluator, if any, then reports on it. */
	public boolean train(InstanceList training, InstanceList validation, InstanceList testing,
			MultiSegmentationEvaluator eval, int numIterations) {
		boolean converged = newTrainer().train(training, numIterations);
		if (eval != null)
			eval.testPrettyPrinter(this, training, "Training", null);
		return converged;
	}

	/**
	 * Trains while inducing conjunctions of features into the input alphabet. MALLET 2.0.8 induces
	 * them from label sequences of its own LabelAlphabet, with the entries of the output alphabet.
	 */
	public boolean trainWithFeatureInduction(InstanceList trainingData, InstanceList validationData,
			InstanceList testingData, MultiSegmentationEvaluator eval, int numIterations,
			int numIterationsBetweenFeatureInductions, int numFeatureInductions,
			int numFeaturesPerFeatureInduction, double trueLabelProbThreshold,
			boolean clusteredFeatureInduction, double[] trainingProportions) {
		LabelAlphabet labels = new LabelAlphabet();
		for (Object entry : getOutputAlphabet().toArray())
			labels.lookupIndex(entry);
		cc.mallet.types.InstanceList training = new cc.mallet.types.InstanceList(trainingData.getDataAlphabet(), labels);
		for (cc.mallet.types.Instance inst : trainingData) {
			int[] target = ((FeatureSequence) inst.getTarget()).toFeatureIndexSequence();
			training.add(new cc.mallet.types.Instance(inst.getData(), new LabelSequence(labels, target), inst.getName(), inst.getSource()));
		}
		getInputAlphabet().startGrowth();
		boolean converged = newTrainer().trainWithFeatureInduction(training, null, null, null, numIterations,
				numIterationsBetweenFeatureInductions, numFeatureInductions, numFeaturesPerFeatureInduction,
				trueLabelProbThreshold, clusteredFeatureInduction, trainingProportions);
		getInputAlphabet().stopGrowth();
		if (eval != null)
			eval.testPrettyPrinter(this, trainingData, "Training", null);
		return converged;
	}

	public ViterbiPath viterbiPath(Sequence inputSequence) {
		return new ViterbiPath(transduce(inputSequence));
	}

	/** The best path through the model; output() is its label sequence. */
	public static class ViterbiPath {

		private cc.mallet.types.Sequence output;

		ViterbiPath(cc.mallet.types.Sequence output) {
			this.output = output;
		}

		public Sequence output() {
			return new Sequence() {
				public int size() { return output.size(); }

				public Object get(int index) { return output.get(index); }
			};
		}
	}
}
