/*
 * Declares an empty class with no fields or methods.
 */
package com.ralbenor.ixtero.utils;

public class Model {
}
