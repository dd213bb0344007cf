/*
 * JPA entity for one code row, with a generated key and three string columns. Placing @Id on the
 * getter makes the provider read and write every column through the accessor pairs, so mapping
 * annotations belong on the getters.
 */
package com.lanbelor.fq.review.persistence;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A code of a review (table REVIEW_CODE), stored and removed with its review.
 */
@Entity
@Table(name="REVIEW_CODE")
public class Code implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	protected Integer pk;
	
	protected String code;
	
	protected String codeSystem;
	
	protected String text;
	
	/**
	 * AUTO lets the JPA provider choose how keys are made; pk stays null until the provider
	 * assigns it on persist.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	@Column (name="CODE_PK")
	public Integer getPk() {
		return pk;
	}
	
	public void setPk(Integer pk) {
		this.pk = pk;
	}
	
	/**
	 * Only the code value is required; system and text may be null, and each column has its own
	 * length limit.
	 */
	@Column (name="CODE_VALUE", length=64, nullable=false)
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	@Column (name="CODE_SYSTEM", length=128)
	public String getCodeSystem() {
		return codeSystem;
	}
	
	public void setCodeSystem(String codeSystem) {
		this.codeSystem = codeSystem;
	}
	
	@Column (name="CODE_TEXT", length=256)
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}

}
