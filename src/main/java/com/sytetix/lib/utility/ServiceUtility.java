/*
 * chkNull passes any non-null value through unchanged. addToPostParams leaves a trailing & for the
 * caller to cut; for example, ("a", "1") gives "a=1&".
 */
package com.sytetix.lib.utility;

// Helpers of the card page: a null value becomes "", and key=value pairs are joined for a post.
public class ServiceUtility
{
	public static Object chkNull(Object pData)
	{
		return (pData == null ? "" : pData);
	}

	public static String addToPostParams(String paramKey, String paramValue)
	{
		return paramKey + "=" + paramValue + "&";
	}
}
