/*
 * Holds the source id of one XDS submission set; it stays null until setSourceId is called.
 */
package com.melvitro.cldtoehr.xds;

import com.melvitro.cldto.base.ClientDtoBase;

/**
 * An XDS submission set; its source id is the OID of the submitting institution.
 */
public class SubmissionSetClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	private String strSourceId;

	public String getSourceId() { return strSourceId; }
	public void setSourceId(String strSourceId) { this.strSourceId = strSourceId; }
}
