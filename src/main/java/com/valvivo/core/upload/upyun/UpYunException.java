/*
 * Checked exception that UpYunUtils throws when an upload policy cannot be built.
 */
package com.valvivo.core.upload.upyun;

public class UpYunException extends Exception {

	public UpYunException(String message) {
		super(message);
	}
}
