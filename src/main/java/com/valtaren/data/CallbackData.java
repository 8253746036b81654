/*
 * Declares an empty public class that has no fields or methods.
 */
package com.valtaren.data;

public class CallbackData {

}
