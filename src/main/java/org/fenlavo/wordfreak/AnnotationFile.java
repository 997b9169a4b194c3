package org.fenlavo.wordfreak;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import org.fenlavo.util.XML;

/**
 * A source text and the annotations of it read from its ".ann" file.
 *
 * The ".ann" file has one tag a line. <code>&lt;annotation type="paragraph" span="0..52"
 * annotator="ann1"&gt;</code> opens an annotation that holds the following ones up to its
 * <code>&lt;/annotation&gt;</code>, and <code>&lt;annotation type="NN" span="0..4"
 * annotator="ann1"/&gt;</code> is one without children. Every other attribute is a feature. The
 * whole source is the root annotation, of type "file".
 */
public class AnnotationFile
{
	private String sourcePath;
	private String annotationPath;
	private Annotation root;
	private AnnotationTree tree;

	/**
	 * Names the files only; readAnnotationFile loads them.
	 */
	public AnnotationFile(String sourcePath, String annotationPath)
	{
		this.sourcePath = sourcePath;
		this.annotationPath = annotationPath;
	}

	public static AnnotationFile readAnnotationFile(String sourcePath, String annotationPath)
		throws IOException
	{
		AnnotationFile af = new AnnotationFile(sourcePath, annotationPath);
		af.read();
		return af;
	}

	/**
	 * A span that does not fit the text is cut to fit so that the file loads, and the annotation
	 * keeps the span as written in its feature original_span. A reverse span that fits is kept.
	 */
	private void read() throws IOException
	{
		StringBuffer text = new StringBuffer();
		char[] buf = new char[4096];
		FileReader fr = new FileReader(sourcePath);
		for (int n = fr.read(buf); n != -1; n = fr.read(buf))
			text.append(buf, 0, n);
		fr.close();

		int length = text.length();
		tree = new AnnotationTree(new AnnotationSource(text.toString()));
		root = new Annotation(tree, null, "file", new Span(0, length), null, new Hashtable());

		Stack open = new Stack();
		open.push(root);

		BufferedReader in = new BufferedReader(new FileReader(annotationPath));
		String line;
		while ((line = in.readLine()) != null)
		{
			line = line.trim();
			if (line.length() == 0 || XML.isMetaTag(line))
				continue;

			if (XML.isCloseTag(line))
			{
				open.pop();
				continue;
			}

			List names = XML.parseXMLNames(line);
			List values = XML.parseXMLValues(line);
			Hashtable features = new Hashtable();
			for (int i = 0; i < names.size(); i++)
				features.put(names.get(i), values.get(i));
			String type = (String) features.remove("type");
			String span = (String) features.remove("span");
			String annotator = (String) features.remove("annotator");

			int start = Integer.parseInt(span.substring(0, span.indexOf("..")));
			int end = Integer.parseInt(span.substring(span.indexOf("..") + 2));
			int fitStart = Math.max(0, Math.min(start, length));
			int fitEnd = Math.max(0, Math.min(end, length));
			if (fitStart != start || fitEnd != end)
				features.put("original_span", span);

			Annotation a = new Annotation(tree, (Annotation) open.peek(), type,
				new Span(fitStart, fitEnd), annotator, features);
			tree.add(a);
			if (XML.isParentTag(line))
				open.push(a);
		}
		in.close();
	}

	/**
	 * The span of the whole source.
	 */
	public Span getSpan()
	{
		return root.getSpan();
	}

	public AnnotationTree getAnnotationTree()
	{
		return tree;
	}
}
