/*
 * Holds the error code and message that every response type here inherits, and is Serializable.
 */
package com.lorvitor.teacher.base;

import java.io.Serializable;

public class BaseResponse implements Serializable {
	public int error;
	public String errorMessage;
}
