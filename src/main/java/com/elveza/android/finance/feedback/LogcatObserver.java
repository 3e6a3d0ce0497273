/*
 * Callback contract: implementers receive one line of text per handleNewLine call.
 */
package com.elveza.android.finance.feedback;

public interface LogcatObserver {
	public void handleNewLine(String line);
}
