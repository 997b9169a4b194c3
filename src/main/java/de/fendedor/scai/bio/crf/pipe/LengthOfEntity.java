package de.fendedor.scai.bio.crf.pipe;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.Token;
import edu.umass.cs.mallet.base.types.TokenSequence;

import java.io.Serializable;

/** Puts a feature on a token for each threshold its length reaches.
 *
 */
public class LengthOfEntity extends Pipe implements Serializable {
	
	private static final long serialVersionUID = 1L;
	String name;
	int[] thresholds;
	/**
	 * @param name prefix of the feature, the threshold is used as its suffix
	 * @param thresholds minimum lengths
	 */
	public LengthOfEntity(String name, int[] thresholds) {
		super();
		this.name = name;
		this.thresholds = thresholds;
	}




	@Override
	public Instance pipe(Instance carrier) {
		
		TokenSequence ts = (TokenSequence) carrier.getData();
		
		for(int i=0;i<ts.size();i++){
			Token t = ts.getToken(i);
			String s= t.getText();
			System.out.println(s+"\t"+s.length());
			for (int th : thresholds){
				// One feature per threshold reached: with {3,5} and name LTHR, "ethanol" (length
				// 7) gets LTHR3 and LTHR5, "OH" gets none.
				if (s.length()>= th){
			t.setFeatureValue(name+th, 1.0);
				}
			}
			
		}
		
		
		
		
		return carrier;
	}

}
