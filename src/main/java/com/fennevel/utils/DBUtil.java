/*
 * Declares an empty public class with no fields or methods.
 */
package com.fennevel.utils;

public class DBUtil {

}
