/*
 * Trains a sequence-labelling model from IOB training data and writes it to a file. The model is a
 * linear-chain CRF4, or an ACRF when the configuration asks for GRMM. main parses the command
 * line, opens the training reader (standard input when no file is given) and hands everything to
 * train. train assembles a pipe list from a parameter file, a named pipe class or an earlier
 * serialized CRF4, and each later source replaces the earlier list. It then prepends the IOB
 * tokenizer, runs the data through the resulting SerialPipes, freezes the feature alphabet, and
 * builds, configures and trains the model. buildPipeFromCRF recreates a pipe list from an old
 * CRF's own pipes plus positional regex pipes for its non-zero word, prefix and suffix features,
 * and train reuses that CRF's per-transition feature selections.
 */
package de.fendedor.scai.bio.crf.user;

import de.fendedor.scai.bio.crf.pipe.AbnerFeatures;
import de.fendedor.scai.bio.crf.pipe.CalculateindexforPOS;
import de.fendedor.scai.bio.crf.pipe.IOBwithOffsets2TokenAndFeatureSequence;
import de.fendedor.scai.bio.crf.pipe.InBracket;
import de.fendedor.scai.bio.crf.pipe.LabelSequence2LabelsSequence;
import de.fendedor.scai.bio.crf.pipe.PipeFromConfiguration;
import de.fendedor.scai.bio.crf.pipe.RegExAtPosition;
import de.fendedor.scai.bio.crf.pipe.RegexDicTrieLexiconMembership;
import de.fendedor.scai.bio.crf.pipe.Spaces;

import edu.umass.cs.mallet.base.fst.CRF4;
import edu.umass.cs.mallet.base.fst.MultiSegmentationEvaluator;
import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.pipe.SerialPipes;
import edu.umass.cs.mallet.base.pipe.TokenSequence2FeatureVectorSequence;
import edu.umass.cs.mallet.base.pipe.TokenSequenceLowercase;
import edu.umass.cs.mallet.base.pipe.iterator.LineGroupIterator;
import edu.umass.cs.mallet.base.pipe.tsf.OffsetConjunctions;
import edu.umass.cs.mallet.base.pipe.tsf.RegexMatches;
import edu.umass.cs.mallet.base.types.Alphabet;
import edu.umass.cs.mallet.base.types.FeatureSelection;
import edu.umass.cs.mallet.base.types.InstanceList;
import edu.umass.cs.mallet.base.util.FileUtils;
import edu.umass.cs.mallet.grmm.learning.ACRF;
import edu.umass.cs.mallet.grmm.learning.ACRFTrainer;
import edu.umass.cs.mallet.grmm.learning.templates.SimilarTokensTemplate;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Class to train a CRF model: CRF4 or ACRF, generate pipes from parameter.ini
 * file or from a pipe class.
 */
public class Trainer {

    int numEvaluations = 0;
    static int iterationsBetweenEvals = 16;

    /**
     * Prints the option summary to standard error; main calls it before exiting on a malformed
     * command line or when a required option is missing.
     */
    private static void printUsage() {
        System.err.println(
                "Usage: BioCreativeTraining -t, --train filename\n"
                + "                           -c, --crfmodel filename\n"
                + "                           -p, --parameter filename\n"
                + "                           -u, --pipe classname\n"
                + "                           -n, --pipeFromCRF crfmodel\n"
                + "                        [  -e, --iterations integer ] (default: 200)\n"
                + "                        [  -y, --noevaluation ]\n"
                + "                        [  -P, --POS filename (optional) ]\n");
    }

    public static void main(String[] args) throws FileNotFoundException, Exception {
        // Every option is registered before parse so jargs can recognise it; an unregistered flag
        // makes parse throw an OptionException.
        CmdLineParser parser = new CmdLineParser();
        // input  parameters
        CmdLineParser.Option trainInOption = parser.addStringOption('t', "train");
        CmdLineParser.Option crfmodelOption = parser.addStringOption('c', "crfmodel");
        CmdLineParser.Option paramIniFileOption = parser.addStringOption('p', "parameter");
        CmdLineParser.Option viterbiFileOption = parser.addStringOption('v', "viterbi");
        CmdLineParser.Option pipeOption = parser.addStringOption('u', "pipe");
        CmdLineParser.Option pipeFromCRFOption = parser.addStringOption('n', "pipeFromCRF");
        // optional parameters
        CmdLineParser.Option iterationsOption = parser.addIntegerOption('e', "iterations");
        // Integer options come back as Integer objects, or null when absent, which is why their
        // values are unboxed only after a null check below.
        CmdLineParser.Option fsPercOption = parser.addIntegerOption('f', "fs");
        CmdLineParser.Option noEvaluationOption = parser.addBooleanOption('y', "noevaluation");
        // POS file
        CmdLineParser.Option posOption = parser.addStringOption('P', "posfile");

        // A malformed command line prints the parser message and usage, then exits with status 2,
        // distinct from status 1 used for missing required options.
        try {
            parser.parse(args);
        } catch (CmdLineParser.OptionException e) {
            System.err.println(e.getMessage());
            printUsage();
            System.exit(2);
        }

        // which args where found?
        boolean noEvaluation = parser.getOptionValue(noEvaluationOption) != null;
        // Options left out yield null, and those nulls select defaults and branches in train; the
        // boolean flag gives a non-null value only when present, so its presence alone switches
        // evaluation off.
        String trainingfile = (String) parser.getOptionValue(trainInOption);
        String crfmodel = (String) parser.getOptionValue(crfmodelOption);
        String paramIniFile = (String) parser.getOptionValue(paramIniFileOption);
        String viterbiPrefix = (String) parser.getOptionValue(viterbiFileOption);
        String pipeName = (String) parser.getOptionValue(pipeOption);
        String pipeFromCRFName = (String) parser.getOptionValue(pipeFromCRFOption);
        Object iterationsObject = parser.getOptionValue(iterationsOption);
        String posfile = (String) parser.getOptionValue(posOption);

        // Without -e, CRF4 training runs 200 iterations; the ACRF branch in train uses its own
        // fixed count instead.
        int iterations = 200;
        if (iterationsObject != null) {
            iterations = ((Integer) iterationsObject).intValue();
        }

        Object fsObject = parser.getOptionValue(fsPercOption);
        int fsPerc = 100;
        if (fsObject != null) {
            fsPerc = ((Integer) fsObject).intValue();
        }

        // valid parameters?
        if (crfmodel == null || (paramIniFile == null && pipeName == null && pipeFromCRFName == null)) {
            // Reached when no model output path is given or when there is no pipe source at all
            // (parameter file, pipe class or serialized CRF4); the program then exits with status
            // 1.
            printUsage();
            System.exit(1);
        }
        // open reader
        Reader trainingfilereader = null;
        // With no -t option the training data are read from standard input, so the program can sit
        // at the end of a shell pipeline.
        if (trainingfile == null) {
            trainingfilereader = new BufferedReader(new InputStreamReader(System.in));
        } else {
            trainingfilereader = new BufferedReader(new FileReader(trainingfile));
        }

        // check parameter.ini file
        if (paramIniFile != null) {
            // Only the existence of the parameter file is checked here; parsing it happens inside
            // train.
            if (!new File(paramIniFile).exists()) {
                System.err.println("Parameter file " + paramIniFile + " not found!");
                System.exit(1);
            }
        }
        Trainer trainer = new Trainer();

        trainer.train(trainingfilereader, crfmodel, paramIniFile, viterbiPrefix, pipeName, pipeFromCRFName, iterations, noEvaluation, fsPerc, posfile);
    }

    /**
     * Builds the pipe list, extracts features from the whole training reader into one
     * InstanceList, and trains the model and writes it to crfmodel. Pipe sources are applied in a
     * fixed order: parameter file, then pipe class, then serialized CRF4. Only the parameter file
     * sets configuration, so GRMM, order structure, prior variance and feature induction fall back
     * to defaults when it is absent.
     */
    public void train(Reader trainingfilereader, String crfmodel, String paramIniFile, String viterbiPrefix, String pipeName, String pipeFromCRFName, int iterations, boolean noEvaluation, int fsPerc, String posFile) throws Exception {
        PipeFromConfiguration configuration = null;
        Vector<Pipe> pipes = new Vector<Pipe>();

        if (paramIniFile != null) {
            System.out.println("Building Pipe from " + paramIniFile);
            configuration = new PipeFromConfiguration(paramIniFile);
            // The configured list is copied into a Vector so pipes can be inserted at fixed
            // indices later.
            pipes = new Vector<Pipe>(configuration.buildPipe());
        }
        // Each POS line is trimmed and split on '|', and its second field is kept, so 'word|NN'
        // contributes 'NN'; a line without '|', including an empty one, throws
        // ArrayIndexOutOfBoundsException. The tags go to CalculateindexforPOS in file order;
        // without the file only a message is printed and training continues.
        if (posFile != null) {
            // read the pos file: one "...|TAG" entry per line
            FileReader fileReader = new FileReader(posFile);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            ArrayList<String> POSlines = new ArrayList();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                line = line.trim();
                String[] temp = line.split("\\|");
                POSlines.add(temp[1]);
            }
            bufferedReader.close();
            String[] POStags = POSlines.toArray(new String[0]);
            CalculateindexforPOS.getTags(POStags);
        } else {
            System.out.println("\nPOS file has to be provided\n");
        }

        if (pipeName != null) {
            System.out.println("Building the Pipe from " + pipeName);
            try {
                Class pipeClass = Class.forName(pipeName);
                Method meth = pipeClass.getMethod("buildPipe");
                // A pipe class here replaces any list built from the parameter file, and the class
                // must offer a static no-argument buildPipe returning a Vector; a failure ends
                // training.
                pipes = (Vector) meth.invoke(null, (Object[]) null);
            } catch (Exception e1) {
                throw new Exception("Cannot build the pipe from " + pipeName, e1);
            }
        }
        // givenCRF stays non-null only when a model was loaded, and that later decides whether its
        // feature selections are copied into the new CRF.
        CRF4 givenCRF = null;
        if (pipeFromCRFName != null) {
            System.out.println("Building the Pipe from " + pipeFromCRFName);
            ObjectInputStream ois;
            // The ObjectInputStream constructor reads the serialization header at once, so a
            // gzip-compressed model fails there with an IOException; the first stream is then
            // closed and the file reopened through a GZIPInputStream.
            FileInputStream modelStream = new FileInputStream(pipeFromCRFName);
            try {
                ois = new ObjectInputStream(modelStream);
            } catch (IOException e) {
                modelStream.close();
                ois = new ObjectInputStream(new GZIPInputStream(new FileInputStream(pipeFromCRFName)));
            }
            // The loaded object must be a CRF4; anything else fails the cast with a
            // ClassCastException.
            givenCRF = (CRF4) ois.readObject();
            ois.close();
            pipes = buildPipeFromCRF(givenCRF);
        }
        // The IOB tokenizer is inserted at index 0 after every pipe source has run, so whichever
        // list was chosen, it receives the raw line groups first.
        pipes.add(0, new IOBwithOffsets2TokenAndFeatureSequence());

        if (configuration != null && configuration.getUseGRMM()) {
            // For GRMM the label converter is placed ahead of the last two pipes: with five pipes
            // it lands at index 3, and the former indices 3 and 4 move to 4 and 5.
            pipes.add(pipes.size() - 2, new LabelSequence2LabelsSequence());
        }

        // Both alphabets are owned by this SerialPipes, so the data and target alphabets read
        // below are the ones filled by the instances added next.
        Pipe pipe = new SerialPipes(pipes.toArray(new Pipe[0]));
        System.out.println("Starting to extract features");
        long start = System.currentTimeMillis();
        InstanceList allData = new InstanceList(pipe);
        try {
            // LineGroupIterator splits the input at lines matching ^$, that is empty lines, so
            // each blank-line-separated block becomes one instance; the true flag leaves the empty
            // boundary line out of the group.
            allData.add(new LineGroupIterator(trainingfilereader, Pattern.compile("^$"), true));
        } catch (Exception e) {
            throw new Exception("Cannot read the training data", e);
        }

        System.out.println("Number of predicates in training data: " + pipe.getDataAlphabet().size());
        // Elapsed milliseconds are divided by the double 1000.0, so the printed seconds keep their
        // fraction.
        System.out.println("Feature extraction took " + (System.currentTimeMillis() - start) / 1000.0);
        System.out.println("Target: " + pipe.getTargetAlphabet());
        Alphabet data = pipe.getDataAlphabet();
        // Freezing the data alphabet after extraction means features that later pass through this
        // pipe, for example on new text, are not added as new entries.
        data.stopGrowth();

        Alphabet targets = pipe.getTargetAlphabet();
        System.out.println("Number of features = " + pipe.getDataAlphabet().size());

        MultiSegmentationEvaluator eval = null;
        // Each target label starting with 'B-' becomes a segment start and the matching 'I-' label
        // its continuation, so 'B-protein' pairs with 'I-protein'; labels without that prefix,
        // such as 'O', add no segment type.
        if (!noEvaluation) {
            ArrayList<String> targetNames = targets.getEntries();
            Vector<String> starts = new Vector<String>();
            Vector<String> mids = new Vector<String>();
            for (String targetName : targetNames) {
                System.out.println(targetName);
                if (targetName.startsWith("B-")) {
                    starts.add(targetName);
                    mids.add("I-" + targetName.substring(2));
                }
            }
            eval =
                    new MultiSegmentationEvaluator(starts.toArray(new String[0]),
                    mids.toArray(new String[0]), false);
        }

        // The linear CRF4 path runs when there is no configuration or when it does not request
        // GRMM; otherwise the ACRF branch below runs.
        if (configuration == null || !configuration.getUseGRMM()) {
            CRF4 crf = new CRF4(pipe, null);
            System.out.println("Available states in automaton:");
            for (int i = 0; i < crf.numStates(); i++) {
                System.out.println(crf.getWeightsName(i));
            }

            // The start state must be named like the order-n states built later, which join one
            // label per order with commas; 'O' is the first-order default.
            String startState = "O";
            if (configuration != null) {
                String structureString = "";
                if (configuration.getComplexStructure() != null) {
                    // Orders are joined with commas and the trailing comma is cut, so {1,2,3}
                    // gives '1,2,3,' and then '1,2,3', which selects 'O,O,O'. The structures 1,
                    // 1,2, 1,2,3 and 1,2,3,4 map to one to four 'O' labels, and a structure
                    // matching none of the listed cases ends the program with status 1.
                    for (int order : configuration.getComplexStructure()) {
                        structureString += order + ",";
                    }
                    structureString = structureString.substring(0, structureString.length() - 1);
                    System.out.println("Order configuration: " + structureString);
                    if (configuration != null
                            && (structureString.equals("1") || configuration.getComplexStructure().equals("false"))) {
                        startState = "O";
                    } else if (configuration != null && structureString.equals("1,2")) {
                        startState = "O,O";
                    } else if (configuration != null && structureString.equals("1,2,3")) {
                        startState = "O,O,O";
                    } else if (configuration != null && structureString.equals("1,2,3,4")) {
                        startState = "O,O,O,O";
                    } else {
                        System.err.println("Start State Initialization failed!");
                        System.exit(1);
                    }
                } else {
                    startState = "O";
                }
            }

            if (configuration != null && configuration.isAllStatesConnected()) {
                crf.addFullyConnectedStatesForLabels();
                // These states are named by single labels whatever the order configured, so the
                // start is "O"; getState returns no state if the label "O" is not in the target
                // alphabet.
                crf.setAsStartState(crf.getState("O"));
            } else if (configuration != null && configuration.getComplexStructure() != null) {
                // The orders come from the configuration and 'O' is passed as the start label;
                // with the last argument false the states are not fully connected, and allData
                // supplies the label sequences from which connections are taken.
                crf.addOrderNStates(allData, configuration.getComplexStructure(), null, "O", null,
                        null, false);
                crf.setAsStartState(crf.getState(startState));
            } else {
                // Without an order configuration a first-order automaton is built, whose start
                // state is the single label 'O'.
                crf.addOrderNStates(allData, new int[]{1}, null, "O", null, null, false);
                System.out.println("Setting start state...");
                crf.setAsStartState(crf.getState(startState));
            }

            /*
             * Keeps the feature selection of a given old CRF for the
             * transitions of the new one.
             */
            if (givenCRF != null) {
                // For each transition of the new CRF, the old CRF's selection for the weights with
                // the same name is looked up. Features are matched by name rather than index
                // because the two input alphabets were filled separately and may number features
                // differently.
                System.out.println("Keeping Feature Selection from old CRF...");
                for (int transitionNumber = 0; transitionNumber < crf.getWeights().length; transitionNumber++) {
                    String transition = crf.getWeightsName(transitionNumber);
                    System.out.println("Transition:\t" + transition);
                    FeatureSelection specificFeatureSelectionForTransition =
                            givenCRF.getFeatureSelections()[givenCRF.getWeightsIndex(transition)];
                    HashSet<String> specificFeatureNamesIncluded = new HashSet<String>();
                    // The old selection is turned into a set of names by testing every index of
                    // the old input alphabet against its bit set.
                    for (int weightindex = 0; weightindex < givenCRF.getInputAlphabet().getEntries().size(); weightindex++) {
                        if (specificFeatureSelectionForTransition.getBitSet().get(weightindex)) {
                            specificFeatureNamesIncluded.add((String) givenCRF.getInputAlphabet().lookupObject(
                                    weightindex));
                        }

                    }
                    Vector<Integer> indices = new Vector<Integer>();
                    Vector<Double> values = new Vector<Double>();
                    // Each index of the new alphabet whose feature name the old CRF selected is
                    // marked; for example, if 'W=kinase' was selected and sits at index 42 in the
                    // new alphabet, bit 42 is set. Selected names that never occur in the new data
                    // are simply absent.
                    BitSet included = new BitSet(crf.getInputAlphabet().size());
                    for (int weightindex = 0; weightindex < crf.getInputAlphabet().getEntries().size(); weightindex++) {
                        String featureName = (String) crf.getInputAlphabet().lookupObject(weightindex);
                        if (specificFeatureNamesIncluded.contains(featureName)) {
                            indices.add(weightindex);
                            values.add(crf.getWeights()[transitionNumber].singleValue(weightindex));
                            included.set(weightindex);
                        }
                    }
                    // The copied selection replaces the one this transition had and is in place
                    // before training starts.
                    crf.setFeatureSelection(transitionNumber, new FeatureSelection(crf
                            .getInputAlphabet(), included));
                }
            }

            // Without a configuration the Gaussian prior variance defaults to 1.0.
            crf.setGaussianPriorVariance(configuration == null ? 1.0
                    : configuration.getGaussianPriorVariance());
            long starttime = System.currentTimeMillis();
            // Feature induction is used only when the configuration asks for it; its schedule is
            // fixed in this call, while the iteration count and evaluator are passed as in plain
            // training.
            if (configuration != null && configuration.getWithFeatureInduction()) {
                crf.trainWithFeatureInduction(allData, null, null, eval, iterations, 5, 3, 100, 0.5,
                        true, new double[]{.2, .5, .8, 1.0});
            } else {
                crf.train(allData, null, null, eval, iterations);
            }
            // Only training itself is timed, and the result goes to standard error, unlike most
            // progress messages, which go to standard output.
            long runtime = System.currentTimeMillis() - starttime;
            System.err.println("Training took " + runtime / 1000.0 + " seconds.");
            // The trained CRF4 is written to the path given with -c.
            crf.write(new File(crfmodel));
        } else {
            // The ACRF always gets a bigram template with index 0; a similar-tokens skip-chain
            // template is added only when the configuration enables skip chains.
            Vector<ACRF.Template> templates = new Vector<ACRF.Template>();
            templates.add(new ACRF.BigramTemplate(0));
            if (configuration != null && configuration.getUseSkipChains()) {
                ACRF.Template similarTokensTemplate = new SimilarTokensTemplate(0);
                templates.add(similarTokensTemplate);
            }
            ACRF acrf = new ACRF(pipe, templates.toArray(new ACRF.Template[templates.size()]));
            ACRFTrainer trainer = new ACRFTrainer();
            // ACRF training runs a fixed 500 iterations, independent of -e and with no evaluator,
            // and the model is then serialized to the -c path with FileUtils.writeObject.
            trainer.train(acrf, allData, 500);
            FileUtils.writeObject(new File(crfmodel), acrf);
        }

    }

    /**
     * Rebuilds a feature pipe list from a serialized CRF4. It starts with AbnerFeatures, copies
     * selected pipe types from the model's SerialPipes with the same settings, adds positional
     * regex pipes for non-zero word and affix features, and ends with the conversion to feature
     * vectors. The model's input pipe must be a SerialPipes, or the cast fails.
     */
    private Vector<Pipe> buildPipeFromCRF(CRF4 givenCRF) throws FileNotFoundException {
        Vector<Pipe> newPipes = new Vector<Pipe>();
        SerialPipes givenPipe = (SerialPipes) givenCRF.getInputPipe();
        newPipes.add(new AbnerFeatures(false, true, true));

        // Each recognised pipe type is recreated as a new instance from the old one's getters and
        // is skipped when an equal pipe is already in the list; any other pipe is only printed and
        // not carried over.
        for (int i = 0; i < givenPipe.size(); i++) {
            if (givenPipe.getPipe(i) instanceof RegexMatches && !newPipes.contains(givenPipe.getPipe(i))) {
                System.out.println("Added " + ((RegexMatches) givenPipe.getPipe(i)).getFeature());
                newPipes.add(new RegexMatches(((RegexMatches) givenPipe.getPipe(i)).getFeature(),
                        ((RegexMatches) givenPipe.getPipe(i)).getRegex()));

            } else if (givenPipe.getPipe(i) instanceof Spaces && !newPipes.contains(givenPipe.getPipe(i))) {
                newPipes.add(new Spaces(((Spaces) givenPipe.getPipe(i)).getName()));
                System.out.println("Added " + ((Spaces) givenPipe.getPipe(i)).getName());
            } else if (givenPipe.getPipe(i) instanceof InBracket && !newPipes.contains(givenPipe.getPipe(i))) {
                newPipes.add(new InBracket(((InBracket) givenPipe.getPipe(i)).getName(),
                        ((InBracket) givenPipe.getPipe(i)).isIgnoreCase()));
                System.out.println("Added " + ((InBracket) givenPipe.getPipe(i)).getName());
            } else if (givenPipe.getPipe(i) instanceof InBracket && !newPipes.contains(givenPipe.getPipe(i))) {
                newPipes.add(new InBracket(((InBracket) givenPipe.getPipe(i)).getName(),
                        ((InBracket) givenPipe.getPipe(i)).isIgnoreCase()));
                System.out.println("Added " + ((InBracket) givenPipe.getPipe(i)).getName());
            } else if (givenPipe.getPipe(i) instanceof RegexDicTrieLexiconMembership && !newPipes.contains(
                    givenPipe.getPipe(i))) {
                newPipes.add(new RegexDicTrieLexiconMembership(
                        ((RegexDicTrieLexiconMembership) givenPipe.getPipe(i)).getName(),
                        ((RegexDicTrieLexiconMembership) givenPipe.getPipe(i)).getLexicon(),
                        ((RegexDicTrieLexiconMembership) givenPipe.getPipe(i)).isIgnoreCase()));
                System.out.println("Added " + ((RegexDicTrieLexiconMembership) givenPipe.getPipe(i)).getName());
            } else if (givenPipe.getPipe(i) instanceof TokenSequenceLowercase && !newPipes.contains(
                    givenPipe.getPipe(i))) {
                newPipes.add(new TokenSequenceLowercase());
                System.out.println("Added " + givenPipe.getPipe(i));
            } else if (givenPipe.getPipe(i) instanceof OffsetConjunctions && !newPipes.contains(givenPipe.getPipe(i))) {
                newPipes.add(new OffsetConjunctions(
                        ((OffsetConjunctions) givenPipe.getPipe(i)).isIncludeOriginalSingletons(),
                        ((OffsetConjunctions) givenPipe.getPipe(i)).getFeatureRegex(),
                        ((OffsetConjunctions) givenPipe.getPipe(i)).getConjunctions()));
                System.out.println("Added " + givenPipe.getPipe(i));
            } else {
                System.out.println(givenPipe.getPipe(i));
            }
        }
        // turn every word, prefix and suffix feature with a non-zero weight into a positional regex pipe
        for (int transition = 0; transition < givenCRF.getWeights().length; transition++) {
            // Every transition's weights are read over the full input alphabet, and a feature is
            // taken up when its weight on that transition is non-zero.
            for (int weightindex = 0; weightindex < givenCRF.getInputAlphabet().getEntries().size(); weightindex++) {
                double featureWeight = givenCRF.getWeights()[transition].singleValue(weightindex);
                if (featureWeight != 0.0) {
                    String featureName = (String) givenCRF.getInputAlphabet().lookupObject(weightindex);
                    // Only names starting with 'W=', or with 'PREFIX' or 'SUFFIX' followed by one
                    // character and '=', pass this test.
                    if (featureName.matches("^W=.*|^PREFIX.=.*|^SUFFIX.=.*")) {
                        String rawPattern = null;
                        // The text between '=' and an optional '@' is the literal token part, and
                        // whatever follows '@' is the position offset: 'SUFFIX3=ase@-1' gives the
                        // text 'ase' and position -1.
                        if (featureName.contains("@")) {
                            rawPattern = featureName.substring(featureName.indexOf('=') + 1,
                                    featureName.indexOf('@'));
                        } else {
                            rawPattern = featureName.substring(featureName.indexOf('=') + 1);
                        }
                        // Parentheses, '+', square brackets and '.' are backslash-escaped so they
                        // match literally in the compiled pattern; 'IL-2(R)' becomes 'IL-2\(R\)'.
                        rawPattern = rawPattern.replaceAll("\\(", "\\\\(");
                        rawPattern = rawPattern.replaceAll("\\)", "\\\\)");
                        rawPattern = rawPattern.replaceAll("\\+", "\\\\+");
                        rawPattern = rawPattern.replaceAll("\\[", "\\\\[");
                        rawPattern = rawPattern.replaceAll("\\]", "\\\\]");
                        rawPattern = rawPattern.replaceAll("\\.", "\\\\.");

                        // For prefix features '.*' is appended after the text, so 'PREFIX3=kin'
                        // with no '@' gives the pattern 'kin.*' at position 0; Integer.parseInt
                        // throws if the part after '@' is not an integer.
                        if (featureName.startsWith("PREFIX")) {
                            int position;
                            if (featureName.contains("@")) {
                                position = Integer.parseInt(featureName.substring(featureName.indexOf(
                                        '@') + 1));
                                String pattern = rawPattern + ".*";
                                newPipes.add(new RegExAtPosition(featureName,
                                        Pattern.compile(pattern), position));

                            } else {
                                String pattern = rawPattern + ".*";
                                newPipes.add(new RegExAtPosition(featureName,
                                        Pattern.compile(pattern), 0));
                            }

                        } else if (featureName.startsWith("SUFFIX")) {
                            // For suffix features '.*' is put in front of the text, so
                            // 'SUFFIX3=ase@-1' gives '.*ase' at position -1.
                            int position;
                            if (featureName.contains("@")) {
                                position = Integer.parseInt(featureName.substring(featureName.indexOf(
                                        '@') + 1));
                                String pattern = ".*" + rawPattern;
                                newPipes.add(new RegExAtPosition(featureName,
                                        Pattern.compile(pattern), position));
                            } else {
                                String pattern = ".*" + rawPattern;
                                newPipes.add(new RegExAtPosition(featureName,
                                        Pattern.compile(pattern), 0));
                            }
                        } else if (featureName.startsWith("WC=")) {
                            // WC= features are not converted
                        } else if (featureName.startsWith("W=")) {
                            // For word features the escaped text is compiled as it is, with no
                            // wildcard added, at the '@' offset or at 0.
                            int position;
                            if (featureName.contains("@")) {
                                position = Integer.parseInt(featureName.substring(featureName.indexOf(
                                        '@') + 1));
                                newPipes.add(new RegExAtPosition(featureName, Pattern
                                        .compile(rawPattern), position));
                            } else {
                                newPipes.add(new RegExAtPosition(featureName, Pattern
                                        .compile(rawPattern), 0));
                            }
                        } else if (featureName.startsWith("BWC=")) {
                            // BWC= features are not converted
                        }
                    }
                }
            }
        }
        // The final pipe turns the accumulated token features into the feature vector sequence
        // used in training.
        newPipes.add(new TokenSequence2FeatureVectorSequence(true, true));
        return newPipes;
    }
}
