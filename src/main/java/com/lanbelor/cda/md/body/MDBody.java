package com.lanbelor.cda.md.body;

import com.lanbelor.cda.base.body.CdaBody;
import com.lanbelor.cda.base.data.section.base.Section;

import java.util.List;

/**
 * Representação única no seu nível da seção <structureBody>, que descreve toda a estrutura interior (body) do de um CDA.
 * @see CdaBody
 */
public class MDBody extends CdaBody {
	
	/**
	 * Cria uma nova instância da classe.
	 * @param byteFile A representação em bytes do objeto.
	 * @param strMediaType O media type associado à instância da classe (pode ser <i>null</i>).
	 */
	public MDBody(
		byte[] byteFile,
		String strMediaType
	) {
		// The bytes and the media type go straight to CdaBody. This class adds no state and no
		// checks of its own.
		super(byteFile, strMediaType);
	}
	
	/**
	 * Cria uma nova instância da classe.
	 * @param strL2TemplateFilename O nome do ficheiro (documento L2) que serve como template para esta classe (pode ser <i>null</i>).
	 * @param strLanguageCode O código da língua do documento.
	 * @param objSectionList Sequência de secções.
	 * @throws Exception Erro ao produzir o objeto.
	 */
	public MDBody(
		String strL2TemplateFilename,
		String strLanguageCode,
		List<Section> objSectionList
	)throws Exception {	
		// Builds the body from the section list. Nothing here catches errors, so any Exception
		// from CdaBody reaches the caller unchanged.
		super(strL2TemplateFilename, strLanguageCode, objSectionList);
	}
}
