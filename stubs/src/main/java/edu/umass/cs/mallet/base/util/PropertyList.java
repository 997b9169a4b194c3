/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.util;

/** A token's features; its Iterator walks them with getKey(). */
public class PropertyList extends cc.mallet.util.PropertyList {

	private static final long serialVersionUID = 1L;

	protected PropertyList(String key, PropertyList rest) {
		super(key, rest);
	}
}
