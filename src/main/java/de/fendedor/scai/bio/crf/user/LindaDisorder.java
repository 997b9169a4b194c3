package de.fendedor.scai.bio.crf.user;

import de.fendedor.scai.bio.crf.pipe.util.AdditionalInformationSource;
import de.fendedor.scai.bio.crf.user.tools.Entity;
import de.fendedor.scai.bio.crf.util.tokenizer.Tokenizers;

import edu.umass.cs.mallet.base.fst.CRF4;
import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.Sequence;
import edu.umass.cs.mallet.grmm.learning.ACRF;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start a NER for the Medical Disorder type.
 */
public class LindaDisorder
{
	private BufferedReader in;
	private PrintStream out;

	/**
	 * The filename of the external model file, set by the constructor.
	 */
	private static String modelFile = "";
	
	/**
	 * Resource name of the model within the jar.
	 */
	private final static String jarModelResource = "/CRF-DISORDER.crf";

	/**
	 * Holds the tokenizer object.
	 */
	private static Tokenizers tokenizers;
	/**
	 * Holds the CRF model for NER.
	 */
	private static CRF4 model;
	/**
	 * Holds the input pipe of the model.
	 */
	private static Pipe pipe;
	/**
	 * End of record string, see output
	 */
	private String eorString;

	/**
	 * A constructor for performing a NER via the API.
	 * @param mFile the external model file, used if no model resource is found.
	 */
	public LindaDisorder(String mFile) {
		System.err.println("Initializing Linda for API-use!");
		modelFile=mFile;
		//init I/O
		in =null;
		out = null;

		
		//init program configuration
		InputStream modelInputStream = getClass().getResourceAsStream(jarModelResource);

		//init model
		if(modelInputStream == null){
			System.err.println("Reading model from " + modelFile );
			model = load(new File(modelFile),false);
		}
		else{
			System.err.println("Reading model file as resource...");
			model = LindaDisorder.load(modelInputStream,jarModelResource,false);
		}
		pipe = model.getInputPipe();
		tokenizers = new Tokenizers(1);

	}

	/**
	 * Reads a whole file into a string.
	 * @param filePath path of the file.
	 * @return the file content.
	 * @throws IOException Error occurred while reading the file.
	 */
	private static String readFileAsString(String filePath) throws IOException {
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead = 0;
		while((numRead = reader.read(buf)) != -1){
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
			buf = new char[1024];
		}
		reader.close();
		return fileData.toString();
	}

	/**
	 * NER for a single line in the format ID\tText, output to stdout.
	 * @throws IOException Error occurred while reading the input or writing the output.
	 */
	private static void ner(String line) throws IOException{
		
		int lineNo = 0;
		Pattern ctnrl = Pattern.compile("");
		Matcher m = ctnrl.matcher("");
		m.reset(line);
		line = m.replaceAll("");
		lineNo++;
		if(lineNo % 1000 == 0){
			System.err.print("#"+lineNo+"\r");
		}
		int tab = line.indexOf('\t');
		String id = line.substring(0,tab);
		String text = line.substring(tab+1);
		Entity[] entities = tagline(id,text);
		for(Entity entity : entities){
			System.out.println(entity.getReferingId()+"|"+entity.getUntokenized()+"|"+entity.getLeft()+"|"+(entity.getLeft()+entity.getUntokenized().length()));
		}
	}

	/**
	 * Tags a line with the model and retrieves all detected entities.
	 * 
	 * @param id for the data in the line.
	 * @param text textual information.
	 * @return Array of entities.
	 */
	public static Entity[] tagline(String id, String text){
		Instance instance = textLine2Instance(id, text);
		return tagInstance(id,instance);
	}

	/**
	 * Convert the predicted label sequence into entities.
	 * @param referingId reference identification string of the record.
	 * @param classes predicted label per token.
	 * @param tokens the tokens.
	 * @param left start offsets of the tokens.
	 * @param right end offsets of the tokens.
	 * @return entities detected.
	 */
	private static Entity[] sequences2Entities(String referingId,String[] classes, String[] tokens,Vector<Integer> left,Vector<Integer> right){
		Vector<Entity> entities = new Vector<Entity>();
		String currentLabel = null;
		for(int i=0;i<classes.length;i++)
		{
			if(classes[i].startsWith("B-"))
			{
				StringBuffer entityTokens = new StringBuffer();
				StringBuffer untokenizedTokens = new StringBuffer();
				entityTokens.append(tokens[i]+" ");
				untokenizedTokens.append(tokens[i]);
				currentLabel = classes[i];
				int leftBound = left.get(i);
				int rightBound = right.get(i);
				for(int j=i+1;j<classes.length;j++)
				{
					if(classes[j].startsWith("B-") || classes[j].startsWith("O"))
					{
						i = j-1;
						break;
					}
					entityTokens.append(tokens[j]+" ");
					for(int k=0;k<(-1 * (right.get(j-1)-left.get(j)));k++)
						untokenizedTokens.append(" ");
					untokenizedTokens.append(tokens[j]);
					rightBound = right.get(j);
				}
				Entity entity = new Entity(currentLabel.substring(2), entityTokens.toString(),untokenizedTokens.toString(), leftBound, rightBound,"-1",referingId);
				entities.add(entity);
				entityTokens = new StringBuffer();
			}
		}
		return entities.toArray(new Entity[0]);
	}

	/**
	 * tag an instance.
	 * @param id reference identification string for csv output.
	 * @param instance the data to analyze.
	 * @return entities detected.
	 */
	private static Entity[] tagInstance(String id, Instance instance){
		Sequence input = (Sequence) instance.getData();
		Sequence predOutput = model.viterbiPath(input).output();
		assert (input.size() == predOutput.size());
		String[][] tokens = new String[2][];
		tokens[0] = ((AdditionalInformationSource)instance.getSource()).toTokens();		//tokens
		tokens[1] = new String[tokens[0].length];										//predicted classes
		if (tokens[0].length > 0) {
			for(int j=0; j < predOutput.size(); j++) {
				tokens[1][j] = predOutput.get(j).toString();
			}
		}
		Vector<Integer> left = ((AdditionalInformationSource)instance.getSource()).getLeft();
		Vector<Integer> right = ((AdditionalInformationSource)instance.getSource()).getRight();
		return sequences2Entities(id,tokens[1],tokens[0],left,right);
	}

	/**
	 * Converts a text line to an instance.
	 * @param id reference identification string.
	 * @param text Text to operate on.
	 * @return Instance for tagging.
	 */
	public static Instance textLine2Instance(String id, String text){
		
        String iob = "### " + id + "\n" + text2iob(text, false);
		Instance instance = new Instance(iob,null,null,null);
		return pipe.pipe(instance);
	}

	/**
	 * Converts a text to IOB file format for CRF tagger.
	 * @param text the text to convert.
	 * @param noOffsets if true, all offsets are written as 0
	 * @return String with IOB format.
	 */
	public static String text2iob(String text, boolean noOffsets){
		String[] tokens;
		tokens = tokenizers.tokenize(text).split(" ");
		int currentPos = 0;
		StringBuffer iob = new StringBuffer();
		for(int i = 0; i < tokens.length; i++){
			currentPos += (i>0)?tokens[i-1].length():0; 
			iob.append(tokens[i]);
			currentPos = text.indexOf(tokens[i], currentPos);
			iob.append("\t"); iob.append((noOffsets)?0:currentPos); iob.append("\t"); iob.append((noOffsets)?0:currentPos + tokens[i].length()); iob.append("\t");
			iob.append("|O"); iob.append("\n");
		}
		return iob.toString();
	}

	/**
	 * The program messages.
	 */
	private static void printMessage(){
		System.err.println("Learning and Inference for Name Detection Architecture (Linda)");
		System.err.println("Medical Disorder Name Recognition: Linda.Med-Disorder");
	}

	/**
	 * The program usage for a console body.
	 */
	private static void printUsage(){
		System.err.println("To get some help:\n" +
				"       Linda -h, --help\n" +
				"---------------------------------------------------------------------------------------------\n" +
				"Usage for Named Entity Recognition:\n" +
				"---------------------------------------------------------------------------------------------\n" +
				"       Linda [ -i, --input filename ]             (file with input in the format ID\\tText)\n" +
				"             [ -o, --output filename ]\n"+
				"    Giving no input or output file means reading from standard in\n"+
				"    respectively writing to standard out\n" +
				"---------------------------------------------------------------------------------------------\n");
	}

	/**
	 * Load the CRF object from file.
	 * @param modelFile the local model file.
	 * @param debug if false, error output is suppressed while loading.
	 * @return CRF Object which is the model.
	 */
	private static CRF4 load(File modelFile, boolean debug)
	{
		if(debug) System.err.println("Loading CRF...");
		PrintStream err = System.err;
		
		if(!debug){
			try{
				File tmp = File.createTempFile("scai", "tmp");
				tmp.deleteOnExit();
				System.setErr(new PrintStream(tmp));
			}catch(IOException e){ e.printStackTrace();	}
		}
		
		CRF4 crf=null;
		try
		{
			ObjectInputStream ois;
			FileInputStream modelStream = new FileInputStream( modelFile );
			try{
				 ois = new ObjectInputStream( new java.util.zip.GZIPInputStream(modelStream) );
			}catch(IOException exception){
				if(debug)System.err.println("Error while reading model... trying without gzip...");
				modelStream.close();
				ois = new ObjectInputStream(new FileInputStream( modelFile ));
			}
			Object obj = ois.readObject();
			ois.close();
			if (obj instanceof CRF4){
				crf = (CRF4) obj;
			}
			else if (obj instanceof ACRF)
				throw new IOException("This program cannot deal with GRMM in the moment!");
			else
				throw new IOException(modelFile + " holds no CRF");
		}
		catch(Exception e) { throw new RuntimeException(e); }
		finally { if(System.err != err){System.err.close(); System.setErr(err);} }
		System.err.println("Loading finished...");
		return crf;
	}

	/**
	 * Load the CRF object from resource locator string.
	 * @param resourceLoc Resource path and filename
	 * @return CRF Object which is the model.
	 */
	private static CRF4 load(InputStream modelInputStream, String resourceLoc, boolean debug)
	{
		if(debug) System.err.println("Loading CRF....");
		PrintStream err = System.err;
		if(!debug){
			try{
				File tmp = File.createTempFile("scai", "tmp");
				tmp.deleteOnExit();
				System.setErr(new PrintStream(tmp));
			}catch(IOException e){e.printStackTrace();}
		}

		CRF4 crf=null;
		try{
			ObjectInputStream ois;
			try{
				ois = new ObjectInputStream(new java.util.zip.GZIPInputStream(modelInputStream));
			}catch(IOException exception){
				if(debug)System.err.println("Error while reading model... trying without gzip...");
				modelInputStream.close();
				modelInputStream = LindaDisorder.class.getResourceAsStream(resourceLoc);
				ois = new ObjectInputStream(modelInputStream);
			}
			Object obj = ois.readObject();
			ois.close();
			if (obj instanceof CRF4)
				crf = (CRF4) obj;
			else if (obj instanceof ACRF)
				throw new IOException("This program cannot deal with GRMM in the moment!");
			else
				throw new IOException(resourceLoc + " holds no CRF");
		}
		catch(Exception e) { throw new RuntimeException(e); }
		finally { if(System.err != err){System.err.close(); System.setErr(err);} }
		err.println("Loading finished.");
		return crf;
	}
}
