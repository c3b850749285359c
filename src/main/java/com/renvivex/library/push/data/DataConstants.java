/*
 * Holds the preferences file name and the type names that PreferencesHelper.get matches, ignoring
 * case.
 */
package com.renvivex.library.push.data;

class DataConstants {
  final static String SP_FILE_NAME = "renvivex_push";
  final static String TYPE_INT = "int";
  final static String TYPE_LONG = "long";
  final static String TYPE_STRING = "string";
  final static String TYPE_BOOLEAN = "boolean";
}
