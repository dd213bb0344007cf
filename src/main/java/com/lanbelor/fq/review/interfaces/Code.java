/*
 * Getter-only view of a code; CodeHolder implements it.
 */
package com.lanbelor.fq.review.interfaces;

/**
 * Read-only view of a code attached to a review.
 */
public interface Code {

    public String getCode();
    public String getCodeSystem();
    public String getText();

}
