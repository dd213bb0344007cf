/*
 * Serializable bean that implements the Code view with code, code system and text, each mutable
 * through a setter. Equality and hashing use all three fields through commons-lang builders, so
 * two holders with equal strings, nulls included, are equal and hash alike.
 */
package com.lanbelor.fq.review.client;

import com.lanbelor.fq.review.interfaces.Code;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A code as it travels to and from the review service and the remote bean.
 */
public class CodeHolder implements Code, Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String codeSystem;
    private String text;

    public CodeHolder() {
    }

    public CodeHolder(String code, String codeSystem, String text) {
	this.code = code;
	this.codeSystem = codeSystem;
	this.text = text;
    }

    public String getCode() {
	return code;
    }

    public void setCode(String code) {
	this.code = code;
    }

    public String getCodeSystem() {
	return codeSystem;
    }

    public void setCodeSystem(String codeSystem) {
	this.codeSystem = codeSystem;
    }

    public String getText() {
	return text;
    }

    public void setText(String text) {
	this.text = text;
    }

    @Override
    public boolean equals(Object obj) {
	// Returns false for null and for other Code implementations, even when they hold the same
	// values.
	if(!(obj instanceof CodeHolder))
	    return false;

	CodeHolder rhs = (CodeHolder)obj;

	return new EqualsBuilder().append(code, rhs.code).append(codeSystem, rhs.codeSystem).append(text, rhs.text).isEquals();
    }

    @Override
    public int hashCode() {
	// Hashes the same three fields that equals compares, which keeps the equals and hashCode
	// contract.
	return new HashCodeBuilder().append(code).append(codeSystem).append(text).toHashCode();
    }
}
