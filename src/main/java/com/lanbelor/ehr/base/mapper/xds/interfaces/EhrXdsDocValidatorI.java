/*
 * Implementations work per DTO: flagDoc and flagFolder return nothing and may throw any exception,
 * while createLoaderUri declares none; getUsedXdsCons and isSelfXca report the implementation's
 * context.
 */
package com.lanbelor.ehr.base.mapper.xds.interfaces;

import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

/**
 * Decides how documents and folders found in XDS metadata are shown: the visibility and remote
 * flags, and the loader URI a document is read through.
 */
public interface EhrXdsDocValidatorI
{
	/** The XDS consumer connection the documents came from; null where none. */
	String getUsedXdsCons();

	boolean isSelfXca();

	void flagDoc(DocumentClientDto doc) throws Exception;

	void flagFolder(FolderClientDto folder) throws Exception;

	void createLoaderUri(DocumentClientDto doc);
}
