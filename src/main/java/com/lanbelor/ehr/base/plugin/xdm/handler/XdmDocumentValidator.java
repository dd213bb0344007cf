/*
 * Document validator for XDM import that marks each document visible and viewable, returns null
 * for the used XDS connection, reports no self XCA, and leaves folders and loader URIs untouched.
 */
package com.lanbelor.ehr.base.plugin.xdm.handler;

import com.lanbelor.ehr.base.mapper.xds.interfaces.EhrXdsDocValidatorI;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

public class XdmDocumentValidator implements EhrXdsDocValidatorI {

	@Override
	public String getUsedXdsCons() {
		return null;
	}

	@Override
	public boolean isSelfXca() {
		return false;
	}

	@Override
	public void flagDoc(DocumentClientDto doc) throws Exception {
		doc.setFlagVisible();
		doc.setFlagViewable();
	}

	@Override
	public void flagFolder(FolderClientDto folder) throws Exception {
	}

	@Override
	public void createLoaderUri(DocumentClientDto doc) {
	}

}
