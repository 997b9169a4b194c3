/*
 * Finds, prints and scores protein entity segments predicted by a MALLET CRF. Each entry point
 * builds a SegmentIterator from the model, an instance and the parallel bTags/iTags arrays, so the
 * tag pairs chosen in the constructor decide which segments appear. Each segment's confidence
 * comes from a constrained forward-backward estimator over the same model. Labels map to the codes
 * O=0, B-PROTEIN=1 and I-PROTEIN=2, both for the printed rows and for the "label score" lines that
 * estimateROCR writes: one per predicted segment plus one per true entity that no segment touches.
 */
package de.fendedor.scai.bio.crf.eval;

import edu.umass.cs.mallet.base.fst.CRF4;
import edu.umass.cs.mallet.base.fst.Segment;
import edu.umass.cs.mallet.base.fst.confidence.ConstrainedForwardBackwardConfidenceEstimator;
import edu.umass.cs.mallet.base.fst.confidence.TransducerConfidenceEstimator;
import edu.umass.cs.mallet.base.pipe.iterator.SegmentIterator;
import edu.umass.cs.mallet.base.types.FeatureVectorSequence;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.InstanceList;
import edu.umass.cs.mallet.base.types.LabelSequence;

import java.util.Vector;

public class ConfidenceEstimator
{
	private CRF4 crf;

	/**
	 * Begin labels, paired by index with iTags: entry k of one array goes with entry k of the
	 * other.
	 */
	private String[] bTags;

	private String[] iTags;

	/**
	 * Scores single segments; every constructor builds it from crf.
	 */
	TransducerConfidenceEstimator estimator;

	/**
	 * True only when the O/X pair was appended to the tag arrays; the constructor that takes
	 * caller-supplied tags sets it false.
	 */
	private boolean useOther;

	/**
	 * Uses the caller's tag arrays as given, without checking them against the model's output
	 * alphabet.
	 */
	public ConfidenceEstimator(CRF4 model, String[] bTags, String[] iTags)
	{
		crf = model;
		this.bTags = bTags;
		this.iTags = iTags;
		estimator = new ConstrainedForwardBackwardConfidenceEstimator(crf);
		useOther = false;
	}

	public ConfidenceEstimator(CRF4 model)
	{
		this(model, false);
	}

	/**
	 * Derives the tag pairs from the model's output alphabet. For example, the alphabet {O,
	 * B-PROTEIN, I-PROTEIN} gives bTags [B-PROTEIN] and iTags [I-PROTEIN]. With useOther set, O
	 * paired with X is added as well, giving [B-PROTEIN, O] and [I-PROTEIN, X].
	 */
	public ConfidenceEstimator(CRF4 model, boolean useOther)
	{
		crf = model;
		estimator = new ConstrainedForwardBackwardConfidenceEstimator(crf);
		Vector<String> btags = new Vector<String>();
		Vector<String> itags = new Vector<String>();

		// every "B-" label of the model gets a matching "I-" label
		for (Object tagname : crf.getOutputAlphabet().getEntries())
		{
			String tag = (String) tagname;
			if (tag.startsWith("B-"))
			{
				btags.add(tag);
				itags.add("I-" + tag.substring(2));
			}
		}
		if (useOther)
		{
			btags.add("O");
			itags.add("X");

		}
		this.useOther = useOther;

		bTags = btags.toArray(new String[0]);
		iTags = itags.toArray(new String[0]);
	}

	public void printEstimate(InstanceList instanceList)
	{
		for (int i = 0; i < instanceList.getInstances().size(); i++)
		{
			printEstimate(instanceList.getInstance(i));
		}
	}

	/**
	 * Prints the instance source and a row of true codes for all positions. Then, for each
	 * segment, it prints a Truth row and a Predic row aligned to token positions. Positions
	 * outside the segment print two spaces, and a label that is none of the three prints nothing.
	 */
	public void printEstimate(Instance inst)
	{
		StringBuffer sb = new StringBuffer();
		SegmentIterator si = new SegmentIterator(crf, inst, bTags, iTags);
		Vector<Segment> segments = new Vector<Segment>();
		while (si.hasNext())
		{
			segments.add(si.nextSegment());
		}

		sb.append(inst.getSource() + "\n");
		FeatureVectorSequence fvs = (FeatureVectorSequence) inst.getData();
		// One code per position; a label outside the three keeps code 0.
		int[] truth = new int[fvs.size()];
		for (int i = 0; i < fvs.size(); i++)
		{
			if (((LabelSequence) inst.getTarget()).get(i).toString().equals("O"))
			{
				truth[i] = 0;
			}
			if (((LabelSequence) inst.getTarget()).get(i).toString().equals(
					"B-PROTEIN"))
			{
				truth[i] = 1;
			}
			if (((LabelSequence) inst.getTarget()).get(i).toString().equals(
					"I-PROTEIN"))
			{
				truth[i] = 2;
			}

		}
		sb.append("Truth: ");
		for (int i : truth)
		{
			sb.append(i + " ");
		}
		sb.append("\n");
		for (Segment segment : segments)
		{
			sb.append("Truth  ");

			for (int i = 0; i < fvs.size(); i++)
			{

				if (segment.indexInSegment(i))
				{
					if (segment.getTruth(i).toString().equals("B-PROTEIN"))
					{

						sb.append("1 ");
					}
					if (segment.getTruth(i).toString().equals("I-PROTEIN"))
					{

						sb.append("2 ");
					}
					if (segment.getTruth(i).toString().equals("O"))
					{

						sb.append("0 ");
					}

				}
				else
				{
					sb.append("  ");
				}
			}
			sb.append("\n");
			sb.append("Predic ");

			for (int i = 0; i < fvs.size(); i++)
			{

				if (segment.indexInSegment(i))
				{
					if (segment.getPredicted(i).toString()
							.equals("B-PROTEIN"))
					{

						sb.append("1 ");
					}
					if (segment.getPredicted(i).toString()
							.equals("I-PROTEIN"))
					{

						sb.append("2 ");
					}
					if (segment.getPredicted(i).toString().equals("O"))
					{

						sb.append("0 ");
					}

				}
				else
				{
					sb.append("  ");
				}
			}
			sb.append("\n");
		}
		sb.append("==========================\n");
		System.out.println(sb);
	}

	/**
	 * Drains a new SegmentIterator, so each call scans the instance again.
	 */
	public Vector<Segment> collectSegments(Instance inst)
	{
		Vector<Segment> segments = new Vector<Segment>();
		SegmentIterator si = new SegmentIterator(crf, inst, bTags, iTags);
		while (si.hasNext())
		{
			segments.add(si.nextSegment());
		}
		return segments;
	}

	public double estimate(Segment segment)
	{
		return estimator.estimateConfidenceFor(segment);
	}

	/**
	 * Returns one confidence per segment, in the order collectSegments returns them.
	 */
	public Vector<Double> estimateTaggings(Instance inst)
	{
		Vector<Double> confidences = new Vector<Double>();
		Vector<Segment> segments = collectSegments(inst);
		for (Segment segment : segments)
		{
			confidences.add(estimator.estimateConfidenceFor(segment));
		}
		return confidences;
	}

	/**
	 * Unboxes estimateTaggings into a primitive array of the same length and order.
	 */
	public double[] estimateTaggingsAsArray(Instance inst)
	{
		Vector<Double> confidences = estimateTaggings(inst);
		double[] back = new double[confidences.size()];
		for (int i = 0; i < back.length; i++)
		{
			back[i] = confidences.get(i);
		}
		return back;
	}

	/**
	 * Concatenates the per-instance lines for every instance, in list order.
	 */
	public String estimateROCR(InstanceList instanceList)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < instanceList.getInstances().size(); i++)
		{
			sb.append(estimateROCR(instanceList.getInstance(i)));
		}
		return sb.toString();
	}

	public String estimateROCR(Instance inst)
	{

		StringBuffer sb = new StringBuffer();
		SegmentIterator si = new SegmentIterator(crf, inst, bTags, iTags);
		Vector<Segment> segments = new Vector<Segment>();
		while (si.hasNext())
		{
			segments.add(si.nextSegment());
		}
		FeatureVectorSequence fvs = (FeatureVectorSequence) inst.getData();

		int[] alltruth = new int[fvs.size()];
		for (int i = 0; i < fvs.size(); i++)
		{
			if (((LabelSequence) inst.getTarget()).get(i).toString().equals("O"))
			{
				alltruth[i] = 0;
			}
			if (((LabelSequence) inst.getTarget()).get(i).toString().equals(
					"B-PROTEIN"))
			{
				alltruth[i] = 1;
			}
			if (((LabelSequence) inst.getTarget()).get(i).toString().equals(
					"I-PROTEIN"))
			{
				alltruth[i] = 2;
			}

		}

		// find out, which truth parts we haven't predicted
		boolean isIn = false;
		Vector<Vector<Integer>> inSegmentPositions = new Vector<Vector<Integer>>();
		for (int i = 0; i < fvs.size(); i++)
		{
			if (alltruth[i] != 0)
			{
				if (!isIn || alltruth[i] == 1)
				{
					inSegmentPositions.add(new Vector<Integer>());
				}
				isIn = true;
			}
			if (alltruth[i] == 0)
				isIn = false;
			if (isIn)
			{
				inSegmentPositions.lastElement().add(i);
			}
		}
		// A true run that touches no predicted segment at any position yields "0 0", a miss with
		// score 0.
		for (Vector<Integer> v : inSegmentPositions)
		{
			boolean isInSegment = false;
			for (Segment segment : segments)
			{

				for (int i : v)
				{
					if (segment.indexInSegment(i))
					{
						isInSegment = true;
					}
				}

			}
			if (!isInSegment)
				sb.append("0 0\n");

		}
		for (Segment segment : segments)
		{

			int[] pred = new int[segment.getEnd() - segment.getStart() + 1];
			int[] truth = new int[segment.getEnd() - segment.getStart() + 1];
			int predindex = 0;
			int truthindex = 0;
			for (int i = segment.getStart(); i <= segment.getEnd(); i++)
			{
				if (segment.getPredicted(i).toString().equals("O"))
				{
					pred[predindex++] = 0;
				}
				if (segment.getPredicted(i).toString().equals("B-PROTEIN"))
				{
					pred[predindex++] = 1;
				}
				if (segment.getPredicted(i).toString().equals("I-PROTEIN"))
				{
					pred[predindex++] = 2;
				}
				if (segment.getTruth(i).toString().equals("O"))
				{
					truth[truthindex++] = 0;
				}
				if (segment.getTruth(i).toString().equals("B-PROTEIN"))
				{
					truth[truthindex++] = 1;
				}
				if (segment.getTruth(i).toString().equals("I-PROTEIN"))
				{
					truth[truthindex++] = 2;
				}

			}
			// A segment counts as correct when each predicted label matches the code in alltruth
			// at the same position. alltruth comes from the instance target, not from
			// segment.getTruth, and predicted labels outside the three leave ok unchanged.
			boolean ok = true;
			for (int i = segment.getStart(); i <= segment.getEnd(); i++)
			{
				if (segment.getPredicted(i).toString().equals("B-PROTEIN"))
				{
					if (alltruth[i] != 1)
						ok = false;
				}
				if (segment.getPredicted(i).toString().equals("I-PROTEIN"))
				{
					if (alltruth[i] != 2)
						ok = false;
				}
				if (segment.getPredicted(i).toString().equals("O"))
				{
					if (alltruth[i] != 0)
						ok = false;
				}
			}
			// the true entity continues past the predicted segment
			if (alltruth.length > segment.getEnd() + 1)
			{
				if (alltruth[segment.getEnd() + 1] == 2)
				{
					ok = false;

				}
			}

			// For example, a segment over positions 1..2 predicted B I, with codes 0 1 2 2, fails
			// only because the next position is an I. It is therefore written as 0 followed by its
			// score.
			if (!ok)
			{
				sb.append("0" + " " + estimate(segment) + "\n");
			}
			else
			{
				assert (ok);
				sb.append("1" + " " + estimate(segment) + "\n");
			}

		}
		return sb.toString();
	}

	/**
	 * Returns the predicted code row, the true code row and, only when the two rows agree at every
	 * position, a line "P P score" with no trailing newline. A position whose label is none of the
	 * three keeps code 0.
	 */
	public String mapToBoolean(Segment segment)
	{
		StringBuffer sb = new StringBuffer();
		int[] pred = new int[segment.getEnd() - segment.getStart() + 1];
		int[] truth = new int[segment.getEnd() - segment.getStart() + 1];
		for (int i = segment.getStart(); i <= segment.getEnd(); i++)
		{
			if (segment.getPredicted(i).toString().equals("O"))
			{
				pred[i - segment.getStart()] = 0;
			}
			if (segment.getPredicted(i).toString().equals("B-PROTEIN"))
			{
				pred[i - segment.getStart()] = 1;
			}
			if (segment.getPredicted(i).toString().equals("I-PROTEIN"))
			{
				pred[i - segment.getStart()] = 2;
			}
			if (segment.getTruth(i).toString().equals("O"))
			{
				truth[i - segment.getStart()] = 0;
			}
			if (segment.getTruth(i).toString().equals("B-PROTEIN"))
			{
				truth[i - segment.getStart()] = 1;
			}
			if (segment.getTruth(i).toString().equals("I-PROTEIN"))
			{
				truth[i - segment.getStart()] = 2;
			}

		}
		for (int i : pred)
		{
			sb.append(i + " ");
		}
		sb.append("\n");
		for (int i : truth)
		{
			sb.append(i + " ");
		}
		sb.append("\n");
		boolean identical = true;
		for (int i = 0; i < pred.length; i++)
		{
			if (pred[i] != truth[i])
				identical = false;
		}
		if (identical)
			sb.append("P P " + estimate(segment));
		return sb.toString();
	}

	/**
	 * Reports whether the constructor appended the O/X tag pair.
	 */
	public boolean isUseOther()
	{
		return useOther;
	}
}
