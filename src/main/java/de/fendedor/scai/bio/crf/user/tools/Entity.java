/*
 * Holds one annotated text span (a class label, its tokenized and untokenized text, left and right
 * offsets, two identifiers and a synonym id) and converts it to and from tab-separated lines. The
 * string constructor reads the same eight columns, in the same order, that toCsv writes, so a
 * toCsv line reads back into the same field values. toPrt writes a different layout without the
 * class name. Copies keep every field except the synonym id.
 */
package de.fendedor.scai.bio.crf.user.tools;

public class Entity {
	
	private String tokenized,untokenized;
	private int left,right;
	private String objId,referingId;
	private String className,synId;
	
	public Entity(String className, String tokenized, String untokenized, int left, int right,
			String objId, String referingId) {
		super();
		this.className = className;
		this.tokenized = tokenized;
		this.untokenized = untokenized;
		this.left = left;
		this.right = right;
		this.objId = objId;
		this.referingId = referingId;
		this.synId = "-1";
	}
	
	/**
	 * Goes through the seven-argument constructor, so the copy's synId is reset to "-1" rather
	 * than taken from anotherEntity.
	 */
	public Entity(Entity anotherEntity) {
		this(anotherEntity.getClassName(), anotherEntity.getTokenized(), anotherEntity.getUntokenized(),
				anotherEntity.getLeft(), anotherEntity.getRight(),anotherEntity.getObjId(), anotherEntity.getReferingId());
	}
	
	/**
	 * Same copy but with new offsets, used when the same text is found at another position; synId
	 * is likewise reset to "-1".
	 */
	public Entity(Entity anotherEntity, int left, int right) {
		this(anotherEntity.getClassName(), anotherEntity.getTokenized(), anotherEntity.getUntokenized(),
				left, right, anotherEntity.getObjId(), anotherEntity.getReferingId());
	}

	public Entity(String csvline) throws ArrayIndexOutOfBoundsException{
		String[] entityParts = csvline.split("\t");
	
		// Column count mismatches are only reported and parsing continues. With fewer than eight
		// columns the array reads below throw the declared ArrayIndexOutOfBoundsException, and
		// extra columns are ignored.
		if(entityParts.length<8)
			System.err.println("Input format has not enough columns!");
		if(entityParts.length>8)
			System.err.println("Input format has more columns than needed!");
		className = entityParts[0];
		referingId = entityParts[1];
		objId = entityParts[2];
		untokenized=entityParts[3];
		tokenized = entityParts[4];
		// A non-numeric offset is reported and leaves the field at its default of 0.
		try{
			left = Integer.parseInt(entityParts[5]);
		}catch(NumberFormatException e){
			parsingErrorMessage(e, csvline, 5);
		}
		try{
			right = Integer.parseInt(entityParts[6]);
		}catch(NumberFormatException e){
			parsingErrorMessage(e, csvline, 6);
		}
		synId = entityParts[7];
		
		
	}
	
	private void parsingErrorMessage(NumberFormatException e, String csvline, int colNo){
		System.err.println("Exception reading column "+colNo+" (starting to count with 0)");
		System.err.println("The whole line trying to parse is #"+csvline+"#");
		e.printStackTrace();		
	}

	public String getTokenized() {
		return tokenized;
	}

	public String getUntokenized() {
		return untokenized;
	}

	public int getLeft() {
		return left;
	}

	public int getRight() {
		return right;
	}

	public String getObjId() {
		return objId;
	}

	public String getReferingId() {
		return referingId;
	}

	public String getClassName() {
		return className;
	}
	
	public String toCsv(){
		StringBuffer r = new StringBuffer();
		
		r.append(className+"\t");
		r.append(referingId+"\t");
		r.append(objId+"\t");
		r.append(untokenized+"\t");
		r.append(tokenized+"\t");
		r.append(left+"\t");
		r.append(right+"\t");
		// The trailing tab after synId yields an empty ninth field that String.split drops, so the
		// string constructor still sees exactly eight columns.
		r.append(synId+"\t");
		
		return r.toString();
		
	}
	
	public String toPrt(){
		StringBuffer r = new StringBuffer();
		
		// Unlike toCsv, the class name is left out and four empty columns sit between objId and
		// the untokenized text.
		r.append(referingId+"\t");
		r.append(objId+"\t");
		r.append("\t\t\t\t");
		r.append(untokenized+"\t");
		r.append(tokenized+"\t");
		r.append(left+"\t");
		r.append(right+"\t");
		r.append(synId+"\t");
		
		return r.toString();
		
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public void setSynId(String synId) {
		this.synId = synId;
	}

}
