/*
 * Callback for reporting progress, as an absolute value or in increments.
 */
package org.fenlavo.gui;

public interface ProgressListener
{
	public void setProgress(int progress);
	public void incrementProgress();
	public void incrementProgress(int incAmount);
}
