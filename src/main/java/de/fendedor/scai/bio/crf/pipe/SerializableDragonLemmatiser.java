package de.fendedor.scai.bio.crf.pipe;

import dragon.nlp.tool.lemmatiser.EngLemmatiser;

import java.io.Serializable;

/**
 * Serializable version of the EngLemmatiser of the DRAGON engine.
 * 
 */
public class SerializableDragonLemmatiser extends EngLemmatiser implements Serializable {

	/**
	 * Java writes only fields declared in Serializable classes; a non-serializable superclass is
	 * rebuilt on reading through its no-argument constructor.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 *  This constructor just calls the constructor of the super class, namely DRAGON EngLemmatiser()
	 * 
	 */
	public SerializableDragonLemmatiser(){
		super();		
	}
	
	/** 
	 * Passes the arguments to the constructor of the super class.
	 */
	public SerializableDragonLemmatiser(String dataFolder, boolean option1, boolean option2){
		super(dataFolder, option1, option2);
	}
}
