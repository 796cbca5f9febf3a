/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalravo.model;

public class ContantsModel {

}
