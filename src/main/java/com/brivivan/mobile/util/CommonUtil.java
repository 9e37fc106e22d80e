/*
 * Declares an empty public class with no members.
 */
package com.brivivan.mobile.util;

public class CommonUtil {
}
