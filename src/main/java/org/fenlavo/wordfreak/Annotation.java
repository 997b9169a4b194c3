package org.fenlavo.wordfreak;

import java.util.Hashtable;

/**
 * One annotation: a type given to a span of the source by an annotator, with any further
 * features as name/value pairs. Its parent is the annotation that holds it; the root annotation of
 * a file has none.
 */
public class Annotation
{
	private AnnotationTree tree;
	private Annotation parent;
	private String type;
	private Span span;
	private String annotator;
	private Hashtable features;

	Annotation(AnnotationTree tree, Annotation parent, String type, Span span, String annotator,
		Hashtable features)
	{
		this.tree = tree;
		this.parent = parent;
		this.type = type;
		this.span = span;
		this.annotator = annotator;
		this.features = features;
	}

	public String getType()
	{
		return type;
	}

	public Span getSpan()
	{
		return span;
	}

	public String getAnnotator()
	{
		return annotator;
	}

	public Annotation getParent()
	{
		return parent;
	}

	public AnnotationTree getAnnotationTree()
	{
		return tree;
	}

	public boolean existsFeature(String name)
	{
		return features.containsKey(name);
	}

	/**
	 * The value of the named feature, or null if it has none.
	 */
	public String getFeature(String name)
	{
		return (String) features.get(name);
	}

	/**
	 * The source text under the span; a reverse span throws.
	 */
	public String toText()
	{
		return tree.getAnnotationSource().getText(span.getStart(), span.getEnd());
	}
}
