/*
 * A single-method contract; implementers decide what setGoBack does.
 */
package com.elveza.android.finance.global;

public interface GoBackable {
	void setGoBack();
}
