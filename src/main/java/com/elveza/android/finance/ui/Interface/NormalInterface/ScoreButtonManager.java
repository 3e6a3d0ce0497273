/*
 * Two callbacks: a base button click that passes its anchor view, and a move notification.
 */
package com.elveza.android.finance.ui.Interface.NormalInterface;

import android.view.View;

public interface ScoreButtonManager {
	public void OnBaseButtonClick(View anchor);
	public void OnMove();
}
