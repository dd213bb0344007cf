/*
 * Does the rendering for CdaTransformEhrBasePlugin. Its executor gets the style sheet for the
 * class code from the plugin configuration. With no style sheet it passes the input stream
 * through; otherwise it runs an XSLT transform into an in-memory buffer. The executor is built
 * once per handler and exposed through getRenderExec, on which the plugin calls execBase.
 */
package com.lanbelor.ehr.base.plugin.cdaTransform.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.cdaTransform.CdaTransformPluginCfg;
import com.lanbelor.ehr.base.plugin.cdaTransform.data.CdaRenderRq;
import com.lanbelor.ehr.base.plugin.cdaTransform.data.CdaRenderRsp;
import com.melvitro.archive.log.transaction.Transaction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.XMLReader;

/**
 * Renders a CDA document to HTML with the configured style sheet of its class code; without a
 * style sheet the document is given back as it is (text/xml).
 */
public class CdaRenderHandler extends EhrBasePluginHandler<CdaTransformPluginCfg>
{
	/**
	 * Also the literal the plugin uses to look this handler up.
	 */
	public final static String	HANDLER_NAME	= "CdaRenderHandler";

	//---
	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	//---
	private SHandlerExecRspRq<CdaRenderRsp, CdaRenderRq>	_renderExec	= new SHandlerExecRspRq<CdaRenderRsp, CdaRenderRq>(
	        new SExecPlanSessionRqValidation(this, "renderCda"))
	{
		@Override
		protected CdaRenderRsp exec(CdaRenderRq rq, Transaction t) throws Exception
		{
			// Goes through CdaTransformPluginCfg.getStyleSheet, so the sheet for the class code
			// takes precedence over the default.
			String xsl = getCfg().getStyleSheet(rq.getClassCode());
			t.addInfo("CdaRenderHandler.renderCda: classCode= " + rq.getClassCode() + " styleSheet= " + xsl);
			if (xsl == null || xsl.length() == 0)
			{
				// Pass-through: the request's stream object itself is returned, unread.
				return new CdaRenderRsp(t.addTimerChild(HANDLER_NAME), "text/xml", rq.getCda());
			}
			ByteArrayOutputStream html = new ByteArrayOutputStream();
			// The reader is namespace-aware so that CDA element namespaces reach the style sheet,
			// and the three features stop the parser from fetching external entities or an
			// external DTD while it reads the document.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader reader = spf.newSAXParser().getXMLReader();
			// The configured value is handed to StreamSource as a system ID, so it must be a URL
			// or path the transformer can open; a new factory and transformer are made on every
			// call.
			TransformerFactory.newInstance().newTransformer(new StreamSource(xsl)).transform(
			        new SAXSource(reader, SAXSource.sourceToInputSource(new StreamSource(rq.getCda()))), new StreamResult(html));
			// The whole HTML is buffered first and then wrapped so that it can be read from the
			// start.
			return new CdaRenderRsp(t.addTimerChild(HANDLER_NAME), "text/html", new ByteArrayInputStream(html.toByteArray()));
		}
	};

	//---
	public SHandlerExecRspRq<CdaRenderRsp, CdaRenderRq> getRenderExec()
	{
		return _renderExec;
	}
}
