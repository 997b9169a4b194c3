/*
 * Finds further occurrences of already annotated entities in a text by plain string search. The
 * constructor stores the known entities. augmentByIdentitySearch searches the text for each
 * candidate's untokenized string and keeps matches whose start and end both lie outside every
 * known entity. main demonstrates this on a sample abstract with two known entities.
 */
package de.fendedor.scai.bio.crf.user.tools;

import java.util.Vector;

public class IdentityAugmentation {
	
	/**
	 * The caller's array itself is kept, so later changes to its elements affect the overlap test.
	 */
	Entity [] knownEntities;
	
	public IdentityAugmentation(Entity[] entities) {
		knownEntities = entities;
	}

	public Entity[] augmentByIdentitySearch(String textOfInterest, Entity[] identCandidates, boolean resultAllEntities) {
		Vector<Entity> newEntities = new Vector<Entity>();
		
		// With resultAllEntities set, the result begins with the candidates themselves, followed
		// by the new matches in search order.
		if(resultAllEntities)
			for(Entity identCandidate: identCandidates)
				newEntities.add(identCandidate);
		
		//find every further occurrence of each candidate's untokenized text
		for(Entity e: identCandidates){
			int from=0;
			int idx=0;
			// Each search resumes at the end of the previous match, so matches of one candidate
			// never overlap each other; idx becoming -1 ends the search.
			while(from<textOfInterest.length() && idx!=-1){
				
				idx = textOfInterest.indexOf(e.getUntokenized(), from);
				from = idx + e.getUntokenized().length();
				if(idx!=-1 && !overlappingWithAlreadyKnown(idx,from)){
					// The copy keeps class, text and ids but takes the match offsets, with right
					// exclusive, and synId is reset to "-1". Two candidates with the same text
					// each add their own copy of a match.
					Entity newEntity = new Entity(e, idx, from); 
					newEntities.add(newEntity);		
				}					
			} 
		}
		
		return newEntities.toArray(new Entity[0]);
		
	}
	
	/**
	 * Here end is the exclusive end of the match. Both bounds are compared inclusively, so a
	 * match that only touches a known entity counts as overlapping. A match that fully encloses a
	 * known entity is not caught, because only the two endpoints are tested.
	 */
	private boolean overlappingWithAlreadyKnown(int start, int end) {
		for(Entity e: knownEntities){
			if(e.getLeft()<=start && e.getRight()>=start)
				return true;
			if(e.getLeft()<=end && e.getRight()>=end)
				return true;
		}
		return false;
	}
	
	public static void main(String[] args){
		
		String line = "1379119	Biochemical modulation of tumor cell energy: regression of advanced spontaneous murine breast tumors with a 5-fluorouracil-containing drug combination.		" +
		"This report describes a highly active chemotherapeutic drug combination, consisting of N-(phosphonacetyl)-L-aspartate plus 6-methylmercaptopurine riboside plus 6-aminonicotinamide plus " +
		"5-fluorouracil, in CD8F1 mice bearing spontaneous, autochthonous, breast tumors or first-passage advanced transplants of these spontaneous tumors. The combination and sequence of " +
		"administration of these drugs were selected on the basis of known potentiating biochemical interactions. High performance liquid chromatography and nuclear magnetic resonance " +
		"spectroscopy measurements of biochemical changes resulting from treatment with N-(phosphonacetyl)-L-aspartate plus 6-methylmercaptopurine riboside plus 6-aminonicotinamide indicated a " +
		"severe depletion of cellular energy levels in the treated tumors. 6-Aminonicotinamide produced a severe block of the pentose shunt, and 5-fluorouracil severely inhibited both thymidylate " +
		"synthase and thymidine kinase in the treated tumors. This quadruple drug combination, administered on a 10-11-day schedule, produced an impressive partial tumor regression rate of 67% " +
		"of large, spontaneous, autochthonous, murine breast tumors and a tumor regression rate of 74% of first-passage transplants of the spontaneous breast tumors.";
		
		// Offsets in the sample entities are character positions in the text after the first tab,
		// which the loop below checks by printing each span.
		String textOfInterest = line.substring(line.indexOf('\t')+1);
		System.out.println(textOfInterest);
		
		Entity[] entities = new Entity[2];
		entities[0] = new Entity("IUPAC	1379119	-1	5-fluorouracil-	5 - fluorouracil -	108	123	-1");
		entities[1] = new Entity("IUPAC	1379119	-1	5-fluorouracil	5 - fluorouracil	338	352	-1");
		
		System.out.println("Known\n---------------------------------------");
		for(Entity e: entities){
			System.out.println(e.toCsv());
			System.out.println(textOfInterest.substring(e.getLeft(), e.getRight()));
		}
		
		System.out.println("Start research\n---------------------------------------");
		IdentityAugmentation ia = new IdentityAugmentation(entities);
		// The known entities are also passed as candidates, so their own positions are rejected as
		// overlapping and only other occurrences follow the two originals.
		Entity[] augment = ia.augmentByIdentitySearch(textOfInterest, entities, true);
		
		System.out.println("Detected\n---------------------------------------");
		for(Entity e: augment){
			System.out.println(e.toCsv());
		}
		
	}

}
