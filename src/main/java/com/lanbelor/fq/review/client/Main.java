/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanbelor.fq.review.client;

public class Main {
}
