/*
 * Unchecked exception with no message or fields of its own.
 */
package org.fenlavo.gui;

public class UndeclaredEventException extends RuntimeException
{}
