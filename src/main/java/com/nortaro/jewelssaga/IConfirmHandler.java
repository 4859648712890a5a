/*
 * Yes and no callbacks for a confirmation dialog, such as one shown through showOkDialog.
 */
package com.nortaro.jewelssaga;

public interface IConfirmHandler {
	public void yes();
	public void no();

}
