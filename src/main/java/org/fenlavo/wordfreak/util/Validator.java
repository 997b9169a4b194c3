/*
 * Checks annotation files against their source texts and builds a tab-separated plain-text report.
 * validate collects ".ann" files under a path and pairs each with the source file whose path lacks
 * the last four characters, reading both through AnnotationFile. Each annotation goes through
 * validateAnnotation, which records finds in per-file sorted maps and marks which characters each
 * layer covers. processCharacters then looks for text left outside paragraphs, sentences or
 * tokens, and compileErrors turns the per-file maps into report lines. Each file is filed as
 * valid, warnings-only or invalid, and all report text builds up in validationList, so init must
 * run first, as every constructor does.
 */
package org.fenlavo.wordfreak.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.fenlavo.util.PluginFinder;
import org.fenlavo.wordfreak.Annotation;
import org.fenlavo.wordfreak.AnnotationFile;
import org.fenlavo.wordfreak.AnnotationSource;
import org.fenlavo.wordfreak.AnnotationTypes;

public class Validator {

  /**
   * Category names returned by getAnnotationType; they also end the annotationInfo keys and fill
   * the Type column of report rows.
   */
  private static final String FILE = "FILE";
  private static final String PARAGRAPH = "PARAGRAPH";
  private static final String SENTENCE_SECTION = "SENTENCE_SECTION";
  private static final String TOKEN_POS = "TOKEN_POS";
  private static final String ENTITY = "ENTITY";
  private static final String OLD_ENTITY = "OLD_ENTITY";

  /**
   * Full-match pattern for entity type names used by isEntity; matching is case sensitive, so
   * "gene-protein" passes while "gene", which OLD_ENTITY_PAT takes, does not.
   */
  private static final String ENTITY_PAT
      = "^(gene-rna|gene-protein|gene-generic|"
      + "variation-event|variation-type|variation-location|"
      + "malignancy|"
      + "variation-state-generic|variation-state-original|variation-state-altered|"
      + "cyp450|"
      + "substance|"
      + "quantitative-name|quantitative-value|quantitative-units)$";

  private static final String OLD_ENTITY_PAT = "^(gene|process|variation-state)$";

  /**
   * The kind of a file, and of an annotation in validateAnnotation: an error, only warnings, or
   * valid.
   */
  private static final int ERROR_FILE = -1;
  private static final int WARNING_FILE = 0;
  private static final int GOLDEN_FILE = 1;

  /**
   * Stored by init; validate works on the file passed to it.
   */
  private File target;
  private Vector annotationFiles;
  /**
   * Most .ann files to collect; -1 means no limit.
   */
  private int limit;

  /*
   * Fields required for Validation
   */
  private TreeMap annotationInfo;

  /**
   * Files sorted by indexComparator, keyed by the number part of the source name and holding that
   * name; they grow across all files of a run and are emptied only by init.
   */
  private TreeMap goldenFiles;
  private TreeMap warningFiles;
  private TreeMap errorFiles;

  /**
   * Run totals per find kind, named by the abbreviations on the maps below; UAS counts
   * un-annotated text runs. Only init sets them to zero.
   */
  private int totalIA;
  private int totalIH;
  private int totalT;
  private int totalCS;
  private int totalCRS;
  private int totalDT;
  private int totalRS;
  private int totalUA;
  private int totalUAS;

  private int errors = 0; //total errors in current Source file
  private int warnings = 0; //total warnings in current source file

  /* Validation Error types */
  private TreeMap inconsistentAnnotationInfo; //IA
  private TreeMap invalidHierarchyInfo; //IH
  private TreeMap tokenInfo; //T
  private TreeMap colapsedSpanInfo; //CS
  private TreeMap crossedSpanInfo; //CRS
  private TreeMap doubleTagInfo; //DT
  private TreeMap reverseSpanInfo; //RS
  private TreeMap unsupportedAnnotationInfo; //UA

  /**
   * One row per source character plus a final sentinel row, and one column per layer: 0 paragraph,
   * 1 sentence/section, 2 entity, 3 token/POS. A cell counts the annotations of that layer
   * covering the character; processCharacters only asks whether it is zero.
   */
  private int[][] characterStatus;
  /**
   * The annotation file under check; validate replaces it per file and processCharacters reads its
   * source text, so that method depends on the current file.
   */
  private AnnotationFile af = new AnnotationFile("test", "test");

  /**
   * Report text of uncovered runs per layer column, null when a column has none; processCharacters
   * fills it and compileErrors prints columns 0, 1 and 3.
   */
  private String[] unannotatedSpans = new String[4];

  /**
   * Column titles for the finds table; setValidationHeader can swap them, while the underline row
   * and the tab separators stay as they are.
   */
  private String[] validationHeader = {"Find_Type", "Source_File", "Annotator(s)", "Span", "Tag", "Type", "Annotated_Text"};
  private String[] validationHeaderU = {"----------", "------------", "-------------", "-----", "----", "-----", "---------------"};
  private String[] validationHeaderSpacing = {"\t", "\t", "\t", "\t", "\t", "\t", "\t"};
  /**
   * The whole report; every addValidationLine call appends to it and only init clears it, so a
   * second validate on the same object adds to the first report.
   */
  private String validationList;

  private String tagsetName;

  /**
   * Set for each file in validate and used as the Source_File column of every find row.
   */
  File currentSourceFile = null;
	File currentAnnFile = null;

  /**
   * Orders keys of the form start..end-suffix: by the number before "..", then the number up to
   * the first "-", then the suffix as text. For "3..7-PARAGRAPH" against "3..7-TOKEN_POS" the
   * numbers tie and "PARAGRAPH" sorts first; "3..9-X" comes after both. A null key compares equal
   * to anything.
   */
  Comparator startEndComparator = new Comparator() {
    public int compare(Object obj1, Object obj2) {
      if ((obj1 == null) || (obj2 == null)) {
        return 0;
      }

      int start1 = Integer.parseInt(((String) obj1).substring(0, ((String) obj1).indexOf("..")));
      int start2 = Integer.parseInt(((String) obj2).substring(0, ((String) obj2).indexOf("..")));

      int end1 = Integer.parseInt(((String) obj1).substring(((String) obj1).indexOf("..") + 2,
          ((String) obj1).indexOf("-")));
      int end2 = Integer.parseInt(((String) obj2).substring(((String) obj2).indexOf("..") + 2,
          ((String) obj2).indexOf("-")));

      // The suffix keeps keys with the same span distinct: a category in annotationInfo, or a
      // running number followed by 1 in the find maps.
      String indx1 = ((String) obj1).substring(((String) obj1).indexOf("-") + 1, ((String) obj1).length());
      String indx2 = ((String) obj2).substring(((String) obj2).indexOf("-") + 1, ((String) obj2).length());

      if ((start1 <= -1) || (start2 <= -1)) {
				return 0;
			}

      // Ties on both numbers fall back to the suffix text, so distinct suffixes never make two
      // keys equal.
      if (start1 == start2) {
        if (end1 == end2) {
          if (indx1.compareTo(indx2) < 0) {
						return -1;
					} else if (indx1.compareTo(indx2) > 0) {
						return 1;
					} else {
						return 0;
					}
        } else if (end1 < end2) {
					return -1;
				} else if (end1 > end2) {
					return 1;
				}
      } else if (start1 < start2) {
				return -1;
			} else if (start1 > start2) {
				return 1;
			}

      return 0;
    }
  };

  /**
   * Orders file keys of the form a_b by a and then b as numbers, so "2_10" precedes "12_3" and
   * "12_3" precedes "12_10"; plain text order would give the reverse in both cases.
   */
  Comparator indexComparator = new Comparator() {
    public int compare(Object obj1, Object obj2) {
      if ((obj1 == null) || (obj2 == null)) {
        return 0;
      }

      // Keys that are not "a_b" numbers, such as whole file names, come after those, as text.
      boolean num1 = ((String) obj1).matches("\\d+_\\d+");
      boolean num2 = ((String) obj2).matches("\\d+_\\d+");
      if (!num1 || !num2) {
        return num1 ? -1 : (num2 ? 1 : ((String) obj1).compareTo((String) obj2));
      }

      int start1 = Integer.parseInt(((String) obj1).substring(0, ((String) obj1).indexOf("_")));
      int start2 = Integer.parseInt(((String) obj2).substring(0, ((String) obj2).indexOf("_")));

      int end1 = Integer.parseInt(((String) obj1).substring(((String) obj1).indexOf("_") + 1,
          ((String) obj1).length()));
      int end2 = Integer.parseInt(((String) obj2).substring(((String) obj2).indexOf("_") + 1,
          ((String) obj2).length()));

      if ((start1 <= -1) || (start2 <= -1)) {
				return 0;
			}
      if (start1 == start2) {
        if (end1 == end2) {
          return 0;
        } else if (end1 < end2) {
					return -1;
				} else if (end1 > end2) {
					return 1;
				}
      } else if (start1 < start2) {
				return -1;
			} else if (start1 > start2) {
				return 1;
			}

      return 0;
    }
  };

  /**
   * Each constructor hands init -1 for no file limit and an empty tagset name where it takes none.
   */
  public Validator() {
    init(null, -1, "");
  }

  public Validator(File target) {
    init(target, -1, "");
  }

  public Validator(File target, int limit) {
    init(target, limit, "");
  }

  public Validator(File target, int limit, String tagsetName) {
    init(target, limit, tagsetName);
  }

  /* Validator main SETUP method */
  public void init(File target, int limit, String tagsetName) {

    // Sets up a run: selects the tagset, clears the report and zeroes run totals and file lists.
    // The per-file maps are made later by resetValidationVars.
    this.tagsetName = tagsetName;
    validationList = "";
    this.target = target;
    this.limit = limit;

    /* Adding all available Tagsets */
    PluginFinder pf = new PluginFinder();
    // Tagsets are loaded from plugins first so that the following setTagSet, called on the class
    // rather than on pf, can pick one by name.
    pf.initTagsetsFromPlugins();

    PluginFinder.setTagSet(tagsetName);

    totalIA = 0;
    totalIH = 0;
    totalT = 0;
    totalCS = 0;
    totalCRS = 0;
    totalDT = 0;
    totalRS = 0;
    totalUA = 0;
    totalUAS = 0;

    goldenFiles = new TreeMap(indexComparator);
    warningFiles = new TreeMap(indexComparator);
    errorFiles = new TreeMap(indexComparator);
  }

  /* Clears out all the old data */
  private void resetValidationVars(int sizeInChars) {

    // Runs once per file, sized to the end of the file's span, before any annotation is checked;
    // every per-file map starts empty here.
    annotationInfo = new TreeMap(startEndComparator);

    // The extra row is the sentinel at which processCharacters closes any run still open at the
    // end of the text.
    characterStatus = new int[sizeInChars + 1][4];

    for (int i = 0; i < characterStatus.length; i++) {
      for (int j = 0; j < 4; j++) {
        characterStatus[i][j] = 0;
      }
    }

    // Find maps sort by startEndComparator; their keys put the end before the start, so rows print
    // by span end, then by start.
    inconsistentAnnotationInfo = new TreeMap(startEndComparator);
    invalidHierarchyInfo = new TreeMap(startEndComparator);
    tokenInfo = new TreeMap(startEndComparator);
    colapsedSpanInfo = new TreeMap(startEndComparator);
    crossedSpanInfo = new TreeMap(startEndComparator);
    doubleTagInfo = new TreeMap(startEndComparator);
    reverseSpanInfo = new TreeMap(startEndComparator);
    unsupportedAnnotationInfo = new TreeMap(startEndComparator);
  }

  /**
   * Starts a fresh list on each call and fills it by a depth-first walk from f.
   */
  private Vector getAnnotationFiles(File f) {
    annotationFiles = new Vector();
    rgetAnnFiles(f);
    return annotationFiles;
  }

  private void rgetAnnFiles(File f) {

    // Checked on entry, so once limit files are found every further call returns at once and the
    // rest of the tree is skipped. A limit of 0 collects nothing.
    if (limit != -1) {
      if (annotationFiles.size() >= limit) {
				return;
			}
    }

    if (f.isDirectory()) {
      File tmp;
      // File.list gives names in no fixed order, so which files a limit keeps depends on that
      // order.
      String[] f2 = f.list();
      for (int i = 0; i < f2.length; i++) {
        tmp = new File(f.getAbsolutePath() + File.separator + f2[i]);
        rgetAnnFiles(tmp);
      }
    } else if (f.isFile()) {
      // Only names ending in exactly ".ann" pass: "a.src.ann" does, "a.ANN" does not, and a name
      // without a dot fails the lastIndexOf test before substring is reached.
      if (f.canRead()
          && f.exists()
          && f.getName().lastIndexOf(".") >= 0
          && f.getName().substring(f.getName().lastIndexOf(".")).compareTo(".ann") == 0) {
        annotationFiles.add(f);
      }
    }
    return;
  }

  /**
   * Takes effect at the next file collection; -1 removes the limit.
   */
  public void setLimit(int i) {
    limit = i;
  }

  /**
   * Replaces the column titles only; the underline row keeps seven cells whatever the new length.
   */
  private void setValidationHeader(String[] header) {
    validationHeader = header;
  }

  private void addValidationHeader() {
    addValidationLine("FINDS:\n");
    addValidationLine(validationHeader);
    addValidationLine(validationHeaderU);
  }

  /**
   * Appends an empty line, since a one-cell row is the cell text plus a newline.
   */
  private void addValidationLine() {
    addValidationLine(new String[]{""});
  }

  private void addValidationLine(String s) {
    addValidationLine(new String[]{s});
  }

  /**
   * Joins cells with the separator for that column, a tab beyond validationHeaderSpacing, and ends
   * the row with a newline; {"a","b","c"} adds "a\tb\tc\n".
   */
  private void addValidationLine(String[] line) {
    for (int i = 0; i < line.length; i++) {
      validationList += line[i];
      validationList += (i < line.length - 1
          ? (validationHeaderSpacing.length > i ? validationHeaderSpacing[i] : "\t")
          : "\n");
    }
  }

  /**
   * Appends one file's section: each non-empty find map in a set order, each followed by its size,
   * then uncovered text for the paragraph, sentence/section and token columns, then the file's
   * error and warning counts and the verdict for type. It must follow processCharacters, which
   * fills unannotatedSpans.
   */
  private void compileErrors(int type) {

    addValidationLine(currentSourceFile.getName() + ":");
    addValidationLine("--------------------------------------------");

    if (inconsistentAnnotationInfo.size() > 0) {
      Iterator i = inconsistentAnnotationInfo.keySet().iterator();
      while (i.hasNext()) {
        addValidationLine((String[]) inconsistentAnnotationInfo.get(i.next()));
      }
      addValidationLine(" " + inconsistentAnnotationInfo.size()
          + " Inconsistent Span Errors\n");
    }

    if (doubleTagInfo.size() > 0) {
      Iterator i = doubleTagInfo.keySet().iterator();
      while (i.hasNext()) {
        addValidationLine((String[]) doubleTagInfo.get(i.next()));
      }
      // This is the number of span and category pairs with repeats, which is less than warnings
      // when one span carries three or more tags.
      addValidationLine(" " + doubleTagInfo.size()
          + " Double Tag Warnings\n");
    }

    if (reverseSpanInfo.size() > 0) {
      Iterator i = reverseSpanInfo.keySet().iterator();
      while (i.hasNext()) {
        addValidationLine((String[]) reverseSpanInfo.get(i.next()));
      }
      addValidationLine(" " + reverseSpanInfo.size()
          + " Reverse Span Errors\n");
    }

    if (invalidHierarchyInfo.size() > 0) {
      Iterator i = invalidHierarchyInfo.keySet().iterator();
      while (i.hasNext()) {
        addValidationLine((String[]) invalidHierarchyInfo.get(i.next()));
      }
      addValidationLine(" " + invalidHierarchyInfo.size()
          + " Hierarchy Errors\n");
    }

    if (tokenInfo.size() > 0) {
      Iterator i = tokenInfo.keySet().iterator();
      while (i.hasNext()) {
        addValidationLine((String[]) tokenInfo.get(i.next()));
      }
      addValidationLine(" " + tokenInfo.size()
          + " Token Warnings\n");
    }

    if (colapsedSpanInfo.size() > 0) {
      Iterator i = colapsedSpanInfo.keySet().iterator();
      while (i.hasNext()) {
        addValidationLine((String[]) colapsedSpanInfo.get(i.next()));
      }
      addValidationLine(" " + colapsedSpanInfo.size()
          + " Zero Length Span Errors\n");
    }

    if (crossedSpanInfo.size() > 0) {
      Iterator i = crossedSpanInfo.keySet().iterator();
      while (i.hasNext()) {
        addValidationLine((String[]) crossedSpanInfo.get(i.next()));
      }
      addValidationLine(" " + crossedSpanInfo.size()
          + " Crossed Span Errors\n");
    }

    if (unsupportedAnnotationInfo.size() > 0) {
      Iterator i = unsupportedAnnotationInfo.keySet().iterator();
      while (i.hasNext()) {
        addValidationLine((String[]) unsupportedAnnotationInfo.get(i.next()));
      }
      addValidationLine(" " + unsupportedAnnotationInfo.size()
          + " Unsupported Annotation Warnings\n");
    }

    // Column 2, entity, is gathered by processCharacters but not listed here.
    if (unannotatedSpans[0] != null) {
      addValidationLine(" Chars not in a Paragraph: " + unannotatedSpans[0]);
    }
    if (unannotatedSpans[1] != null) {
      addValidationLine(" Chars not in a Sentence/Section: " + unannotatedSpans[1]);
    }
    if (unannotatedSpans[3] != null) {
      addValidationLine(" Chars not in a Token/POS: " + unannotatedSpans[3]);
    }
    addValidationLine("--------------------------------------------");
    addValidationLine(errors + " Errors");
    addValidationLine(warnings + " Warnings");
    addValidationLine("File "
        + (type == ERROR_FILE ? "is INVALID" : (type == WARNING_FILE ? "has Warnings." : "is Valid :)")));
    addValidationLine("\n\n");
  }

  /**
   * Writes the report for targetFile into outputFile, or into the first of name-1, name-2 and so
   * on that does not yet exist, and returns the file used. With a null outputFile nothing is
   * validated and null is returned.
   */
  public File validate(File targetFile, File outputFile) {

    if (outputFile != null) {
      File tmp = null;
      int mod = 1;

      // The loop body is empty: the header alone steps tmp. After name-10000 the bound stops it,
      // so that name is used even if it exists, and it is overwritten.
      for (tmp = outputFile;
           tmp.exists() && mod <= 10000;
           tmp = new File(outputFile.getAbsolutePath()
          + "-" + (mod++))) {
      }

      outputFile = tmp;

      try {
        // A write failure prints its stack trace and the method still returns outputFile, whatever
        // that file then holds.
        BufferedWriter out = new BufferedWriter(new FileWriter(outputFile));
        try {
          out.write(validate(targetFile));
        } finally {
          out.close();
        }

      } catch (FileNotFoundException fnfe) {
        fnfe.printStackTrace();
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
    } else {
      return null;
    }

    return outputFile;
  }

  /**
   * Sets the finds-table column titles to header, then runs validate on targetFile.
   */
  public String validate(File targetFile,
                        String[] annotationTypes,
                        String[] header) {
    setValidationHeader(header);
    return validate(targetFile);
  }

  /**
   * Appends the three file lists in indexComparator order, each with its count, listing source
   * file names. It reads the lists validate fills, so it reports what earlier validate calls on
   * this object found.
   */
  public void printFiles() {
    addValidationLine();

    if (goldenFiles.size() > 0) {
      Iterator i = goldenFiles.keySet().iterator();
      while (i.hasNext()) {
        addValidationLine((String) goldenFiles.get(i.next()));
      }
      addValidationLine("--------------------------");
      addValidationLine("\n " + goldenFiles.size() + " Valid Files\n\n");
    } else {
      addValidationLine("--------------------------");
      addValidationLine(" 0 Valid Files\n\n");
    }

    if (warningFiles.size() > 0) {
      Iterator i = warningFiles.keySet().iterator();
      while (i.hasNext()) {
        addValidationLine((String) warningFiles.get(i.next()));
      }
      addValidationLine("--------------------------");
      addValidationLine(" " + warningFiles.size() + " Files with Warnings\n\n");
    } else {
      addValidationLine("--------------------------");
      addValidationLine(" 0 Files with Warnings\n\n");
    }

    if (errorFiles.size() > 0) {
      Iterator i = errorFiles.keySet().iterator();
      while (i.hasNext()) {
        addValidationLine((String) errorFiles.get(i.next()));
      }
      addValidationLine("--------------------------");
      addValidationLine(" " + errorFiles.size() + " INVALID Files\n\n");
    } else {
      addValidationLine("--------------------------");
      addValidationLine(" 0 INVALID Files\n");
    }
  }

  /**
   * Builds the full report: legend and table header, one section per file with its finds, then the
   * three file lists and the run totals. Returns all of validationList, which includes any text
   * from earlier calls.
   */
  public String validate(File targetFile) {
    Vector files = new Vector();

    addValidationLine(
        "LEGEND:\n\n"
        + "Type of Find               Severity        Error Description\n"
        + "-------------              ---------       ------------------\n"
        + "Inconsistent Annotation    ERROR           Span was not valid and had to be modified to load\n"
        + "                                           the file properly\n"
        + "Invalid Hierarchy          ERROR           Violates the nesting guilines for annotations\n"
        + "Token Errors               ERROR           A token was not POS tagged\n"
        + "Zero Length Span           ERROR           Span contains no text (ie 27..27)\n"
        + "Crossed Span               ERROR           Span crosses the span of another annotation\n"
        + "Reverse Span               ERROR           Span is start is greater than span end (ie 34..22)\n"
        + "Un-Annotated Text          ERROR           Text is not enclosed in one of the required tags\n"
        + "                                           (Paragraph, Sent/Sect, Token/POS)\n"
        + "Multi-Annotation           Warning         An annotation was detected that had two tags on equal spans\n"
        + "Unsupported Annotation     Warning         An unknown or old annotation type was detected\n"
        + "\n"
        + "ERRORs : Problems found in the file that deem the file invalid.\n"
        + "Warnings : Features of the file that indicate potential problems and areas of interest.\n"
        + "---------------------------------------------------------------------------------------------\n"
    );

    this.addValidationHeader();

    addValidationLine("\n");

    int type = GOLDEN_FILE;
    // Files are checked in the order rgetAnnFiles found them.
    files = getAnnotationFiles(targetFile);
    float percent;
    int numFiles = files.size();

    System.out.println("\n" + numFiles + " Files to process.");
    for (int i = 0; i < files.size(); i++) {

      // Share done after this file, truncated for display: file 3 of 8 gives 37.5 and prints 37.
      percent = ((i + 1f) / numFiles) * 100;

      // Within a file type only moves from GOLDEN_FILE toward ERROR_FILE; it and the per-file
      // counts restart here.
      type = GOLDEN_FILE;
      errors = 0;
      warnings = 0;

      System.out.print("FILE:" + (i + 1) + "\t\t" + (int) percent + "% Done\t\t");

      currentAnnFile = (File) files.get(i);

      // Drops the last four characters, the ".ann" that rgetAnnFiles required: "/d/x.src.ann"
      // pairs with "/d/x.src".
      currentSourceFile =
          new File(currentAnnFile.getAbsolutePath().substring(
          0,
          currentAnnFile.getAbsolutePath().length() - 4));

      // An absent source file is skipped without a report section; it still counts in numFiles and
      // the progress figure but appears in no file list.
      if (!currentSourceFile.isFile() || !currentSourceFile.exists()) {
				continue;
			}

      try {
        // If reading fails the stack trace is printed and the file is skipped.
        af = AnnotationFile.readAnnotationFile(
            currentSourceFile.getAbsolutePath(),
            currentAnnFile.getAbsolutePath());

      } catch (IOException ioe) {
        ioe.printStackTrace();
        continue;
      }

      Annotation a = null;

      // Sizes the character table from the annotation file's span end; annotation spans must end
      // within it.
      resetValidationVars(af.getSpan().getEnd());

      Iterator x = af.getAnnotationTree().iterator();
      int tmp;
      while (x.hasNext()) {
        a = (Annotation) x.next();

        // An error result sets the file to ERROR_FILE for good; a warning result moves only a
        // still-valid file to WARNING_FILE, and valid results change nothing.
        tmp = validateAnnotation(a);
        if (type != ERROR_FILE) {
          if (tmp == ERROR_FILE) {
            type = ERROR_FILE;
          } else if (tmp == WARNING_FILE) {
            if (type != WARNING_FILE) {
							type = WARNING_FILE;
						}
          }
        }
      } //end while (x hasNext
      // Runs after all annotations have marked characterStatus; any counted run makes the file
      // invalid even if no annotation did.
      int unannSpans = processCharacters();
      if (unannSpans > 0) {
        type = ERROR_FILE;
        totalUAS += unannSpans;
        errors += unannSpans;
      }

      compileErrors(type);

      // The key is the text between "source_file_" and ".src". For "source_file_12_3.src" it is
      // "12_3", which indexComparator sorts numerically; a name of another form is its own key.
      String key = currentSourceFile.getName().replaceFirst("^.*?source_file_(\\d+_\\d+)\\.src.*$", "$1");
      // A key already in a list has its name replaced, so two files with the same key count once
      // there.
      if (type == ERROR_FILE) {
        errorFiles.put(key, currentSourceFile.getName());
      } else if (type == WARNING_FILE) {
        warningFiles.put(key, currentSourceFile.getName());
      } else if (type == GOLDEN_FILE) {
        goldenFiles.put(key, currentSourceFile.getName());
      }

      // Progress line: per-file counts against run totals so far, and invalid files against all
      // files found.
      System.out.println(" (" + warnings + "/" + (totalDT + totalUA) + " Warnings : "
          + "(" + errors + "/" + (totalIA + totalIH + totalT + totalCS + totalCRS + totalRS + totalUAS) + ") Errors"
          + " : (" + errorFiles.size() + "/" + numFiles + ") Invalid Files.");

    } //end for (i < files.size()

    addValidationLine("============================================");
    printFiles();
    addValidationLine("============================================");

    addValidationLine();
    addValidationLine(numFiles + " Files Processed");
    addValidationLine();
    addValidationLine(totalIA + " Inconsistent Annotation Errors");
    addValidationLine(totalIH + " Invalid Hierarchy Errors");
    addValidationLine(totalT + " Token Errors");
    addValidationLine(totalCS + " Zero Length Span Errors");
    addValidationLine(totalCRS + " Crossed Span Errors");
    addValidationLine(totalRS + " Reverse Span Errors");
    addValidationLine(totalUAS + " Un-Annotated Text Errors");
    addValidationLine();
    addValidationLine(totalDT + " Multi-Annotation Warnings");
    addValidationLine(totalUA + " Unsupported Annotation Warnings");
    addValidationLine();
    addValidationLine(totalIA + totalIH + totalT + totalCS + totalCRS + totalRS + totalUAS + " Total Errors");
    addValidationLine(totalDT + totalUA + " Total Warnings");
    addValidationLine();
    addValidationLine(goldenFiles.size() + " Valid Files");
    addValidationLine(warningFiles.size() + " Files with Warnings");
    addValidationLine(errorFiles.size() + " Invalid Files");

    return validationList;
  }

  /**
   * Scans characterStatus column by column for runs of non-blank characters that no annotation of
   * that layer covers, adds each run to unannotatedSpans and returns how many were found outside
   * the entity column. It needs af and characterStatus for the same file, so it belongs after the
   * annotation loop in validate.
   */
  public int processCharacters() {
    int unannSpansCount = 0;

    // Source text for the blank test and for the run excerpts.
    AnnotationSource as = af.getAnnotationTree().getAnnotationSource();
    boolean[] newSpan = new boolean[4];

    // true means no run is open in that column; start and end hold the open run's bounds, end
    // exclusive.
    newSpan[3] = true;
    newSpan[2] = true;
    newSpan[1] = true;
    newSpan[0] = true;
    int[] start = new int[4];
    int[] end = new int[4];

    unannotatedSpans[0] = null;
    unannotatedSpans[1] = null;
    unannotatedSpans[2] = null;
    unannotatedSpans[3] = null;

    for (int i = 0; i < characterStatus.length; i++) {

      for (int j = 0; j < 4; j++) {
        // A blank uncovered character neither opens nor extends a run, and the sentinel row is
        // never read as text; text is read one character at a time from the source.
        if (characterStatus[i][j] == 0 && (i != characterStatus.length - 1
            && as.getText(i, i + 1).trim().compareTo("") != 0)) {
          if (newSpan[j]) {
            newSpan[j] = false;
            start[j] = i;
            end[j] = i + 1;
          } else {
            if (as.getText(i, i + 1).trim().compareTo("") != 0) {
              end[j] = i + 1;
            }
          }
        } else if (!newSpan[j] && (characterStatus[i][j] != 0 || (characterStatus[i][j] == 0 &&
            (i == characterStatus.length - 1 || characterStatus[i + 1][j] != 0)))) {
          // An open run closes at a covered character, at the sentinel, or at a blank uncovered
          // character whose next one is covered. Blanks between uncovered text stay inside: for
          // "ab cd" with no paragraph, column 0 gives one run [0..5].
          newSpan[j] = true;
          if (unannotatedSpans[j] == null) {
						unannotatedSpans[j] = "\n";
					}
          // Rows look like [0..5] "ab cd", with end exclusive and the text as taken from the
          // source, line breaks included.
          unannotatedSpans[j] += "   [" + start[j] + ".." + end[j] + "] \"" + as.getText(start[j], end[j]) + "\"\n";
          if (j != 2) {
						unannSpansCount++;//Entity spans don't count as errors
					}
        }
      }
    }
    return unannSpansCount;
  }

  /**
   * true when any element of the set is an entity name; elements are cast to String, and a null
   * set gives false.
   */
  public static boolean isEntity(Set type) {
    if (type == null) {
			return false;
		}
    Iterator i = type.iterator();
    while (i.hasNext()) {
      if (isEntity((String) i.next())) {
				return true;
			}
    }
    return false;
  }

  public static boolean isEntity(String type) {
    if (type == null) {
			return false;
		}
    return type.matches(ENTITY_PAT);
  }

  public static boolean isOldEntity(Set type) {
    if (type == null) {
			return false;
		}
    Iterator i = type.iterator();
    while (i.hasNext()) {
      if (isOldEntity((String) i.next())) {
				return true;
			}
    }
    return false;
  }

  public static boolean isOldEntity(String type) {
    if (type == null) {
			return false;
		}
    return type.matches(OLD_ENTITY_PAT);
  }

  /**
   * Maps an annotation to one category by the first test that passes, in the order file,
   * paragraph, sentence/section, POS tag, entity, old entity; null when none passes.
   * validateAnnotation treats null as unsupported and as a hierarchy error.
   */
  private String getAnnotationType(Annotation a) {
    if (AnnotationTypes.isFile(a.getType())) {
			return FILE;
		} else if (AnnotationTypes.isParagraph(a.getType())) {
			return PARAGRAPH;
		} else if (AnnotationTypes.isSection(a.getType())) {
			return SENTENCE_SECTION;
		} else if (AnnotationTypes.isPOSTag(a.getType())) {
			return TOKEN_POS;
		} else if (isEntity(a.getType())) {
			return ENTITY;
		} else if (isOldEntity(a.getType())) {
			return OLD_ENTITY;
		}

    return null;
  }

  /**
   * Compares categories rather than types, so two different entity types count as matching.
   */
  private boolean annotationTypesMatch(Annotation a, Annotation b) {
    if (getAnnotationType(a).compareTo(
        getAnnotationType(b))
        == 0) {
			return true;
		}

    return false;
  }

  /**
   * Adds one to the layer column of each covered character. FILE, OLD_ENTITY and null map to no
   * column and mark nothing, so text under old entities still counts as outside an entity.
   */
  private void updateCharacterStatus(int start, int end, String type) {
    int index = -1;

    if (type != null) {
      if (type.compareTo(PARAGRAPH) == 0) {
				index = 0;
			} else if (type.compareTo(SENTENCE_SECTION) == 0) {
				index = 1;
			} else if (type.compareTo(ENTITY) == 0) {
				index = 2;
			} else if (type.compareTo(TOKEN_POS) == 0) {
				index = 3;
			}
    }

    if (index >= 0) {
      // end is exclusive: a span 4..7 marks characters 4, 5 and 6, and a zero-length span marks
      // nothing.
      for (int i = start; i < end; i++) {
        characterStatus[i][index]++;
      }
    }
  }

  /**
   * Checks one annotation and returns ERROR_FILE if it added an error, WARNING_FILE if it added
   * only warnings, or GOLDEN_FILE otherwise. A null annotation counts as valid.
   */
  private int validateAnnotation(Annotation a) {
    if (a != null) {
      // Counts before this annotation; comparing with them at the end gives the return value.
      int ce = errors;
      int cw = warnings;
      int myStart = a.getSpan().getStart();
      int myEnd = a.getSpan().getEnd();
      String text = "";
      String annotationType = getAnnotationType(a);

      //Test for Inconsistent Annotation Type (IA) ERROR
      if (a.existsFeature("original_span")) {
        // Reports a span that no longer matches its original_span feature. text is still empty at
        // this point, so these rows carry no annotated text.
        if (a.getFeature("original_span").compareTo(a.getSpan().toString()) != 0) {
          errors++;
          totalIA++;

          // Find keys are end..start, then the map's size and a 1: with size 0 a row over 3..7
          // gets "7..3-01", with size 1 it would end "-11". The size keeps keys unique for
          // repeated spans.
          inconsistentAnnotationInfo.put(
              (myEnd + ".." + myStart + "-"
              + inconsistentAnnotationInfo.size() + "" + 1),
              new String[]{"Current Span:" + a.getSpan() + " != Original Span:" + a.getFeature("original_span"),
                  currentSourceFile.getName(),
                  a.getAnnotator(),
                  a.getSpan().toString(),
                  a.getType().toString(),
                  annotationType,
                  text.replaceAll("\r", " ") //strip carriage returns
                  .replaceAll("\f", "") //strip form feeds
                  .replaceAll("\t", "") //strip tabs
                  .replaceAll("\n", " ") //strip new lines
              });
        }
      }

      //Test for Reverse Span (RS) ERROR
      if (myStart > myEnd) {
        errors++;
        totalRS++;
        // Swaps so every later check, each key and the character marking use the ordered span;
        // a.getSpan() still shows the reversed one.
        int tmp = myStart;
        myStart = myEnd;
        myEnd = tmp;
        // A reversed span is read back from the source with the swapped bounds; other annotations
        // use a.toText().
        text =
            a.getAnnotationTree().getAnnotationSource().getText(myStart, myEnd);
        reverseSpanInfo.put((myEnd + ".." + myStart + "-"
            + reverseSpanInfo.size() + "" + 1),
            new String[]{"Reverse Span",
                currentSourceFile.getName(),
                a.getAnnotator(),
                a.getSpan().toString(),
                a.getType().toString(),
                annotationType,
                text.replaceAll("\r", " ") //strip carriage returns
                .replaceAll("\f", "") //strip form feeds
                .replaceAll("\t", "") //strip tabs
                .replaceAll("\n", " ") //strip new lines
            });

      } else {
				text = a.toText();
			}

      //Test for Double Tag (DT) WARNING
      if (!annotationInfo.containsKey(myStart + ".." + myEnd + "-" + annotationType)) {

        // First annotation with this span and category: stored as the reference row for later
        // repeats.
        annotationInfo.put(
            myStart + ".." + myEnd + "-" + annotationType,
            new String[]{"Ann",
                currentSourceFile.getName(),
                a.getAnnotator(),
                a.getSpan().toString(),
                a.getType().toString(),
                annotationType,
                text.replaceAll("\r", " ") //strip carriage returns
                .replaceAll("\f", "") //strip form feeds
                .replaceAll("\t", "") //strip tabs
                .replaceAll("\n", " ") //strip new lines
            });
      } else {
        // Repeat of a stored span and category, such as two paragraphs over 0..40 by annotators A
        // and B. The stored row becomes "A,B" and one entry in doubleTagInfo; a third by C makes
        // it "A,B,C" and replaces that same entry, while warnings rise to 2.
        warnings++;
        totalDT++;

        String[] ann = (String[]) annotationInfo.get(myStart + ".." + myEnd + "-" + annotationType);
        // The row array is shared by annotationInfo and doubleTagInfo, so these appends and the
        // label change show in both.
        ann[2] += "," + a.getAnnotator();
        ann[4] += "," + a.getType().toString();

        annotationInfo.put(myStart + ".." + myEnd + "-" + annotationType, ann);

        ann[0] = "Multi-Annotation";

        doubleTagInfo.put((myStart + ".." + myEnd + "-" + annotationType),
            ann);
      }

      Annotation parent = a.getParent();
      // An uncategorised parent reads as "null", which none of the rules below forbids.
      String parentAnnotationType = String.valueOf(getAnnotationType(parent));

      //Test for Invalid Hierarchy (IH) Error
      boolean invalidHierarchy = false;
      // Allowed parents: paragraph under file or an uncategorised parent; sentence/section under
      // paragraph or uncategorised; token under any parent but paragraph or file; entities under
      // any but paragraph, file or token. FILE annotations are never flagged, and an uncategorised
      // annotation always is.
      if (annotationType != null) {
        if (annotationType.compareTo(PARAGRAPH) == 0) {
          if (parentAnnotationType.compareTo(PARAGRAPH) == 0
              || parentAnnotationType.compareTo(SENTENCE_SECTION) == 0
              || parentAnnotationType.compareTo(ENTITY) == 0
              || parentAnnotationType.compareTo(OLD_ENTITY) == 0
              || parentAnnotationType.compareTo(TOKEN_POS) == 0) {
						invalidHierarchy = true;
					}
        } else if (annotationType.compareTo(SENTENCE_SECTION) == 0) {
          if (parentAnnotationType.compareTo(FILE) == 0
              || parentAnnotationType.compareTo(SENTENCE_SECTION) == 0
              || parentAnnotationType.compareTo(ENTITY) == 0
              || parentAnnotationType.compareTo(OLD_ENTITY) == 0
              || parentAnnotationType.compareTo(TOKEN_POS) == 0) {
						invalidHierarchy = true;
					}
        } else if (annotationType.compareTo(TOKEN_POS) == 0
            || annotationType.compareTo(ENTITY) == 0
            || annotationType.compareTo(OLD_ENTITY) == 0) {
          if ((parentAnnotationType.compareTo(PARAGRAPH) == 0) ||
              (parentAnnotationType.compareTo(FILE) == 0)) {
						invalidHierarchy = true;
					} else if ((annotationType.compareTo(ENTITY) == 0 || annotationType.compareTo(OLD_ENTITY) == 0)
              && parentAnnotationType.compareTo(TOKEN_POS) == 0) {
            invalidHierarchy = true;
          }
        }
      } else {
				invalidHierarchy = true;
			}

      // Rows name the parent first, with this annotation's value in parentheses.
      if (invalidHierarchy) {
        errors++;
        totalIH++;
        invalidHierarchyInfo.put((myEnd + ".." + myStart + "-"
            + invalidHierarchyInfo.size() + "" + 1),
            new String[]{"Invalid Hierarchy",
                currentSourceFile.getName(),
                parent.getAnnotator() + "(" + a.getAnnotator() + ")",
                a.getSpan().toString(),
                parent.getType() + "(" + a.getType().toString() + ")",
                parentAnnotationType + "(" + annotationType + ")",
                text.replaceAll("\r", " ").replaceAll("\f", "")
                .replaceAll("\t", "").replaceAll("\n", " ")});
      }

      //Test for Token error
      if (a.getType().contains("token")) {
        // This error is raised whatever the hierarchy result; the legend describes it as a token
        // without a POS tag.
        errors++;
        totalT++;

        tokenInfo.put((myEnd + ".." + myStart + "-"
            + tokenInfo.size() + "" + 1),
            new String[]{"Token(non POS)",
                currentSourceFile.getName(),
                a.getAnnotator(),
                a.getSpan().toString(),
                a.getType().toString(),
                annotationType,
                text.replaceAll("\r", " ") //strip carriage returns
                .replaceAll("\f", "") //strip form feeds
                .replaceAll("\t", "") //strip tabs
                .replaceAll("\n", " ") //strip new lines
            });
      }

      //Test for Zero Length Span ERROR
      if (myStart == myEnd) {
        // Checked on the ordered span, so 27..27 is caught whether or not it was reversed.
        errors++;
        totalCS++;

        colapsedSpanInfo.put((myEnd + ".." + myStart + "-"
            + colapsedSpanInfo.size() + "" + 1),
            new String[]{"Colapsed Span",
                currentSourceFile.getName(),
                a.getAnnotator(),
                a.getSpan().toString(),
                a.getType().toString(),
                annotationType,
                text.replaceAll("\r", " ") //strip carriage returns
                .replaceAll("\f", "") //strip form feeds
                .replaceAll("\t", "") //strip tabs
                .replaceAll("\n", " ") //strip new lines
            });

      }

      //Test for Crossed Span ERROR
      if (myStart < parent.getSpan().getStart() ||
          myEnd > parent.getSpan().getEnd()) {
        // Leaving the parent's span on either side is an error: under a parent 10..50, a child
        // 5..20 or 40..60 is flagged, while 10..50 itself is not.
        errors++;
        totalCRS++;

        crossedSpanInfo.put((myEnd + ".." + myStart + "-"
            + crossedSpanInfo.size() + "" + 1),
            new String[]{"Crossed Span!!!",
                currentSourceFile.getName(),
                a.getAnnotator(),
                parent.getSpan().toString() + "(" + a.getSpan().toString() + ")",
                parent.getType().toString() + "(" + a.getType().toString() + ")",
                parentAnnotationType + "(" + annotationType + ")",
                text.replaceAll("\r", " ") //strip carriage returns
                .replaceAll("\f", "") //strip form feeds
                .replaceAll("\t", "") //strip tabs
                .replaceAll("\n", " ") //strip new lines
            });
      }
      //Test of Unsupported Annotation Types WARNING
      if (annotationType == null || annotationType.compareTo(FILE) != 0
          && annotationType.compareTo(PARAGRAPH) != 0
          && annotationType.compareTo(SENTENCE_SECTION) != 0
          && annotationType.compareTo(ENTITY) != 0
          && annotationType.compareTo(OLD_ENTITY) != 0
          && annotationType.compareTo(TOKEN_POS) != 0) {
        // getAnnotationType returns either null or one of the six names listed, and && binds
        // tighter than ||, so this warning arises only for a null category.
        warnings++;
        totalUA++;

        unsupportedAnnotationInfo.put(myEnd + ".." + myStart + "-" + unsupportedAnnotationInfo.size() + "" + 1,
            new String[]{"Unsupported Annotation", currentSourceFile.getName(),
                a.getAnnotator(),
                parent.getSpan().toString() + "(" + a.getSpan().toString() + ")",
                parent.getType().toString() + "(" + a.getType().toString() + ")",
                parentAnnotationType + "(" + annotationType + ")",
                text.replaceAll("\r", " ") //strip carriage returns
                .replaceAll("\f", "") //strip form feeds
                .replaceAll("\t", "") //strip tabs
                .replaceAll("\n", " ") //strip new lines
            });
      }

      // Mark the characters covered by this annotation
      updateCharacterStatus(myStart, myEnd, annotationType);

      // Errors outrank warnings: an annotation with both returns ERROR_FILE.
      if (errors > ce) {
				return ERROR_FILE;
			} else if (warnings > cw) {
				return WARNING_FILE;
			} else {
				return GOLDEN_FILE;
			}

    } //end if annotation not null
    return GOLDEN_FILE;
  }

  /**
   * Command line: target path, report file, file limit and tagset name, in that order, with the
   * tagset defaulting to "BioMed". A limit that is not an integer makes Integer.parseInt throw.
   * Without a report file validate returns at once, so nothing is checked.
   */
  public static void main(String[] args) {
    File targetFile = null;
    File outputFile = null;

    // -1 means no file limit.
    int limit = -1;
    String tagsetName = "BioMed";

    if (args != null) {
      if (args.length > 0 && args[0] != null) {
				targetFile = new File(args[0]);
			}
      if (args.length > 1 && args[1] != null) {
				outputFile = new File(args[1]);
			}
      if (args.length > 2 && args[2] != null) {
				limit = Integer.parseInt(args[2]);
			}
      if (args.length > 3 && args[3] != null) {
				tagsetName = args[3];
			}
    }

    Validator v = new Validator(targetFile, limit, tagsetName);
    v.setLimit(limit);
    v.validate(targetFile, outputFile);
  }
}
