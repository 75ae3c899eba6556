package com.Jalvotro.smartphone.pojo;

/**
 * Base of the camera replies: resultStatus holds the outcome of calls that report one.
 */
public class BaseResponse implements java.io.Serializable {
	protected String resultStatus;
}
