/*
 * Represents an account-update failure as an ApiError; the no-argument constructor passes empty
 * strings for both the code and the message.
 */
package com.lorlalin.core.managers.errors;

public class AccountUpdatedError extends ApiError {

	private static final long serialVersionUID = 1L;

	public AccountUpdatedError() {
		super("","");
	}
	
	public AccountUpdatedError(String msg) {
		super(msg);
	}
		
	public AccountUpdatedError(String errCode, String msg){
		super(errCode, msg);
	}
}
