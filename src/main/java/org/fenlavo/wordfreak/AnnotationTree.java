package org.fenlavo.wordfreak;

import java.util.Iterator;
import java.util.Vector;

/**
 * The annotations of one source, kept in document order below the root annotation of the file.
 */
public class AnnotationTree
{
	private AnnotationSource source;
	private Vector annotations = new Vector();

	public AnnotationTree(AnnotationSource source)
	{
		this.source = source;
	}

	public AnnotationSource getAnnotationSource()
	{
		return source;
	}

	/**
	 * Annotations are added as they are read, so a parent comes before its children.
	 */
	void add(Annotation a)
	{
		annotations.add(a);
	}

	/**
	 * Every annotation below the root, in document order; the root itself is not among them.
	 */
	public Iterator iterator()
	{
		return annotations.iterator();
	}
}
