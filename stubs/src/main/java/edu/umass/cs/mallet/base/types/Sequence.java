/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.types;

/** A sequence: size() and get(int). */
public interface Sequence<E> extends cc.mallet.types.Sequence<E> {
}
