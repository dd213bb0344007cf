/*
 * Builds system-report PDFs from a report XML DOM, caches them and sends them to mail recipients,
 * directories, a forward queue or the database. writePdf picks a root template and passes it, with
 * a fixed set of sub-templates, to SysReportGenerator. writePDF wraps writePdf with a disk cache
 * keyed by pk plus root. handleSend sorts destinations by prefix and passes them to
 * sendWithFQOrDB, sendMail or a file write, and sendWithFQOrDB in turn calls insertSysReportDto
 * for database targets. Both queue and database paths rewrite the root element's loadNodeRoute
 * attribute through addLoadNodeRoute, so the caller's Document is changed in place before later
 * steps compress or render it.
 */
package com.melvitro.notification.archive.systemreport;

import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.vhost.manag.VHMCallBack;
import com.lanbelor.xds.codes.mapping.CodeMap;
import com.lanbelor.xds.codes.mapping.GlobalCodeMapper;
import com.melvitro.archive.config.systemreport.SystemReportDeviceCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.cldto.base.xml.Dto2Xml;
import com.melvitro.dto.base.Utilities;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;
import com.melvitro.dto.sysreport.SysReportDto;
import com.melvitro.dto.sysreport.SysReportDtoHandle;
import com.melvitro.notification.session.ejb.Attachment;
import com.melvitro.notification.session.interfaces.MailSenderEJBLocal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SysReportHandler {

    /**
     * Fallback logger, used only by sendHttp when it is given no ArchiveLogMessage.
     */
    private static Category    sysLog = Category.getInstance("SysReportHandler");


    /**
     * The argument is not stored and every method is static, so an instance carries no state.
     */
    public SysReportHandler(String aet) {
    }

    /**
     * Renders the given report document as PDF into the given stream.
     *
     * @param pdfOut
     *            The stream receiving the PDF
     * @param doc
     *            The report document
     * @param log
     *            The LogMessage
     * @param root
     *            Selects the main report template ("log", "load", "mem", "fq", "fs", "cnt"; otherwise the full report)
     * @throws Exception
     *             If the PDF generation fails
     */
    public static void writePdf( OutputStream pdfOut,Document doc, ArchiveLogMessage log, String root) throws Exception {
        // The log at the end reports the elapsed milliseconds.
        long start = System.currentTimeMillis();
        // The whole DOM is turned into a string only when FINEST is enabled, so normal runs skip
        // that cost; the bytes are decoded with the platform default charset.
        if ( log.shouldLog( Level.FINEST ) ) {
            log.addFinest("XML :");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Dto2Xml.writeXml(doc, out);
            log.addFinest(new String(out.toByteArray()));
        }
        // All sub-templates go to the generator whatever root is chosen, so any root template can
        // refer to any of them.
        String[] subs = new String[]{
                "SysReport_CntReport_Chart.jrxml",
                "FSChart.jrxml",
                "SysReport_FQReport_FQGr_FQRow.jrxml",
                "SysReport_LogReport_Chart.jrxml",
                "SysReport_LogReport_LogRow_Warning.jrxml",
                "SysReport_Mem_HourChart.jrxml",
                "SysReport_FQReport_FQGr_FQRow_Error.jrxml",
                "SysReport_LogReport_ChartErrorWarn.jrxml",
                "SysReport_MemMainReport.jrxml",
                "SysReport_Mem_MinChart.jrxml",
                "SysReport_FQReport.jrxml",
                "SysReport_FSReport.jrxml",
                "SysReport_LogReport_LogRow.jrxml",
                "SysReport_Mem_Chart.jrxml",
                "SysReport_Mem_PoolChart.jrxml",
                "SysReport_FQReport_FQGr.jrxml",
                "SysReport_LogReport.jrxml",
                "SysReport_LogReport_LogRow_Error.jrxml",
                "SysReport_Mem_GCChart.jrxml",
                "SysReport_LoadMainReport.jrxml",
                "SysReport_Load_MinChart.jrxml",
                "SysReport_Load_HourChart.jrxml"
        };
        Map params = new HashMap();
        // Null, unknown or empty roots (handleSend passes "") get the full report. The match is
        // case-sensitive: "fs" selects SysReport_FSReport.jrxml, but "FS" or "disk" fall back to
        // SysReport.jrxml.
        String rPath = "SysReport.jrxml";
        if ( root != null && root.equals("log")) {
            rPath = "SysReport_LogReport.jrxml";
        }else if ( root != null && root.equals("load")) {
            rPath = "SysReport_LoadMainReport.jrxml";
        }else if ( root != null && root.equals("mem")) {
            rPath = "SysReport_MemMainReport.jrxml";
        }else if ( root != null && root.equals("fq")) {
            rPath = "SysReport_FQReport.jrxml";
        }else if ( root != null && root.equals("fs")) {
            rPath = "SysReport_FSReport.jrxml";
        }else if ( root != null && root.equals("cnt")) {
            rPath = "SysReport_CntReport_Chart.jrxml";
        }
        // The template directory is "SysReport", resolved against the process working directory.
        SysReportGenerator generator = new SysReportGenerator();
        generator.generatePdf(new File("SysReport").getAbsolutePath(),rPath,subs,
            doc,pdfOut, params, false );

        log.addInfo("SysReportHandler write PDF in :" + (System.currentTimeMillis()-start));

    }


    /**
     * Writes the PDF of a report, taken from the disc cache if present,
     * otherwise generated from the document (or the compressed XML) and
     * optionally saved to the cache directory.
     *
     * @param pk
     *            Key used for the cache file name
     * @param compressedXml
     *            The compressed report XML, used when aDoc is null
     * @param aDoc
     *            The report document
     * @param out
     *            The stream receiving the PDF, may be null
     * @param log
     *            The LogMessage
     * @param cacheFile
     *            Whether a generated PDF is saved to the cache directory
     * @param root
     *            Selects the main report template
     * @return The cache file
     * @throws Exception
     *             If reading, generating or writing fails
     */
    public static File writePDF( String pk, byte[] compressedXml,Document aDoc, OutputStream out, ArchiveLogMessage log, boolean cacheFile, String root) throws Exception {
        // The cache name joins pk and root with no separator, e.g. pk "42" and root "mem" give
        // "42mem.pdf", root "" gives "42.pdf", and a null root gives "42nullmem"-style text
        // "42null.pdf" by string concatenation.
        File file =  new File( SystemReportDeviceCfg.getInstance().getSysReportTmpSaveDir(),  pk + root + ".pdf");
        // On a cache hit nothing is regenerated and cacheFile, aDoc and compressedXml are ignored;
        // with a null out only the File is returned.
        if ( file.exists() ) {
            log.addInfo("SysReportComHandler.handleSysReportLoad from disc cache");
            if ( out != null ) {
                FileInputStream in = new FileInputStream(file);
                try {
                    // Copies in 2048-byte chunks until read returns -1 at end of stream.
                    byte[] b = new byte[2048];
                    int readL = 0;
                    while ( (readL = in.read(b) ) != -1 ) {
                        out.write(b, 0,readL );
                    }
                } finally {
                    in.close();
                }
            }
        }else {
            log.addInfo("SysReportComHandler.handleSysReportLoad from DB .... generate ...");

        // Renders into memory first so the same bytes can go to both out and the cache file.
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        // aDoc takes precedence; compressedXml is decompressed only when aDoc is null.
        if ( aDoc != null ) {
            SysReportHandler.writePdf( bOut,aDoc, log, root);
        }else {
            SysReportHandler.writePdf( bOut,Utilities.unCompressByteToXml(log, compressedXml), log, root);
        }
        byte[] bb = bOut.toByteArray();
        if ( out != null ) {
            out.write(bb);
        }
        log.addInfo("SysReportComHandler.handleSysReportLoad created report, size :"+bb.length+", write to file :"+ file.getAbsolutePath());
        FileOutputStream outF = null;
        // When cacheFile is false the returned File is only the would-be cache path and does not
        // exist on disc, so callers that need the file must pass true.
        if ( cacheFile ) {
            outF = new FileOutputStream( file);
            try {
                if ( outF != null ) {
                    outF.write(bb);
                }
            } finally {
                outF.close();
            }
            log.addInfo("SysReportComHandler.handleSysReportLoad saved report to cache dir ...");
        }

        }
        // The same cache path is returned for a hit, a cached miss and an uncached miss.
        return file;
    }

    /**
     * Sends a PDF report file as mail attachment to one or more recipients,
     * via SMTP when the "SndMailCfg" code map exists, otherwise via the
     * mail sender bean. Errors are logged, not thrown.
     *
     * @param f
     *            The PDF file
     * @param text
     *            The mail text
     * @param sub
     *            The mail subject
     * @param log
     *            The LogMessage
     * @param tos
     *            The recipient addresses
     * @throws Exception
     */
    public static void sendMail( File f, String text, String sub, ArchiveLogMessage log,String[] tos) throws Exception {
        long start = System.currentTimeMillis();
        // The presence of the "SndMailCfg" code map decides the transport: direct SMTP with its
        // settings, otherwise the mail sender bean.
        CodeMap cm = GlobalCodeMapper.getCodeMapper().getCodeMap("SndMailCfg");

        // Every exception from either transport is caught below and logged, so one failed send
        // does not stop the caller's following steps.
        try {
            if ( cm != null ) {
                java.util.Properties props = new java.util.Properties();
                props.setProperty("mail.transport.protocol", "smtp");
                props.setProperty("mail.host", cm.getNotNull("mailServer"));
                props.setProperty("mail.user", cm.getNotNull("mailUser"));
                props.setProperty("mail.password", cm.getNotNull("mailPwd"));
                // useTLS defaults to false and becomes the string "true" or "false" through
                // concatenation.
                props.setProperty("mail.smtp.starttls.enable", cm.getCIValueBool("useTLS", false )+"");
                // No authenticator is given; the credentials are passed explicitly to
                // transport.connect further down.
                Session mailSession = Session.getInstance(props,null);
                Transport transport = mailSession.getTransport();

                MimeMessage message = new MimeMessage(mailSession);
                message.setSubject(sub);

                Multipart mp = new MimeMultipart();

                // The text part is optional, but the PDF part is always added, so the multipart
                // has one or two parts.
                if ( text != null ) {
                    log.info("SysReportHandler - sendMail - found text - add message part");
                    BodyPart mbp = new MimeBodyPart();
                    mbp.setText(text);
                    mp.addBodyPart(mbp);
                }
                String contentType = "application/pdf";
                log.info("SysReportHandler - sendMail - found attachment - add attachment with contentType :"+contentType);
                BodyPart mbp = new MimeBodyPart();
                // The whole file is read into memory for the attachment.
                DataSource source = new ByteArrayDataSource(FileSystemUtil.readFromFile(f), contentType);
                mbp.setDataHandler(new DataHandler(source));
                // Every attachment carries this same name, whatever f is called on disc.
                mbp.setFileName("System Report");
                mp.addBodyPart(mbp);

                message.setContent(mp);
                // The sender falls back to a fixed default when the code map has no "from" entry.
                message.setFrom(new InternetAddress(cm.getCIValue("from","SystemReport@reports.example")));
                transport.connect(cm.getNotNull("mailServer"), cm.getNotNull("mailUser"), cm.getNotNull("mailPwd"));
                // Each address is added as a TO recipient and a single sendMessage call delivers
                // to all of them; one malformed address throws before anything is sent, and the
                // catch below logs it.
                for ( int i = 0; i < tos.length; i ++ ) {
                    log.info("SysReportHandler - sendMail To :"+tos[i]);
                    message.addRecipient(Message.RecipientType.TO,
                        new InternetAddress(tos[i]));
                }
                transport.sendMessage(message,
                        message.getRecipients(Message.RecipientType.TO));
                transport.close();
            }else {

                // Builds an explicit JNDI environment that points at a naming service on localhost
                // port 1099 and looks up the local mail sender bean.
                Hashtable env = new Hashtable();
                env.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
                env.put("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
                env.put(Context.PROVIDER_URL, "localhost:1099");
                InitialContext ctx = new InitialContext(env);
                MailSenderEJBLocal bean = (MailSenderEJBLocal) ctx.lookup( "java:app/mail/sender" );

                // The bean gets its own File for the same absolute path, together with the same
                // recipients, subject and text.
                Attachment attach = new Attachment();
                attach.setFile(new File(f.getAbsolutePath()));
                attach.setContentType("application/pdf");
                bean.sendMail(tos, sub, text,new Attachment[]{attach});
            }

        } catch (Exception e) {
            log.addError("Error sendMail", e);
        }
        log.addInfo("SysReportHandler sendMail in :" + (System.currentTimeMillis()-start));

    }


    /**
     * Routes each destination string: "(db)" or "(db:node)" inserts a SysReportDto,
     * "(fq:target[^route])" writes a forward record, and anything else throws. Because the
     * exception is raised inside the loop, destinations earlier in the list have already been
     * handled.
     */
    public static void sendWithFQOrDB(Document doc, ArchiveLogMessage log, ArrayList fqDsts) throws Exception {
        long start = System.currentTimeMillis();
        log.addInfo("SysReportHandler start sendWithFQ/DB FQDsts.leng :" + fqDsts.size());
        for ( int i = 0; i < fqDsts.size(); i ++ ) {
            // Concatenation turns each element into a string; a null element becomes "null",
            // matches no prefix and makes the method throw.
            String dst = fqDsts.get(i)+"";
            log.addInfo("SysReportHandler start sendWithFQ/DB for :" + dst);
            if ( dst.startsWith("(db") ) {
                String loadNode = null;
                if ( dst.startsWith("(db") && dst.endsWith(")") ) {
                    // The node name is cut from the brackets: "(db:nodeA)" gives "nodeA", "(db)"
                    // gives "" (substring(3, 3)), and a value without a closing ")" keeps loadNode
                    // null. Both empty and null leave the route unchanged in addLoadNodeRoute.
                    loadNode = (dst.substring(dst.startsWith("(db:") ? 4 : 3,dst.length()-1));
                }
                SysReportHandler.insertSysReportDto(doc, log, loadNode,null,null);
            }else {

                if ( !(dst.startsWith("(fq:") && dst.endsWith(")") ) ) {
                    throw new Exception("SysReportHandler.sendWithFQ dst must start with '(fq:' or '(db' and end with ')' eg: '(fq:http//somehost:8081)' - >"+dst );
                }else {
                    log.addInfo("SysReportHandler start add entry for FQDsts :" + dst);
                    // Each forward record starts as CREATED with retry 0 and is stamped with this
                    // host and the next creation time from ForwardDto.
                    ForwardDto dto = new ForwardDto();
                    dto.setOrderStatus("CREATED");
                    dto.setForwardType("SYS_REPORT_FW");
                    dto.setCreationNode(SystemReportManag.getHostName());
                    dto.setCreationDateTime(ForwardDto.getNextCreationTimeMillis());
                    dto.setRetry(0);

                    // Strips "(fq:" and ")", e.g. "(fq:http//h:8081^nodeB)" becomes
                    // "http//h:8081^nodeB". The caret is escaped because the split argument is a
                    // regex, giving ["http//h:8081", "nodeB"].
                    dst = dst.substring(4);
                    dst = dst.substring(0,dst.length()-1);
                    String[] dstS = dst.split("\\^");
                    // "mail:" targets share the group "SysReportMail"; any other target gets its
                    // own group named after its first segment, e.g. "SysReporthttp//h:8081". The
                    // destination keeps the full string, route segment included.
                    if ( dst.startsWith("mail:") ) {
                        dto.setDestination(dst);
                        dto.setForwardGroup("SysReportMail");
                    }else {
                        dto.setDestination(dst);
                        dto.setForwardGroup("SysReport"+dstS[0]);
                    }
                    dto.setDestination(dst);
                    log.addInfo(dto + "");
                    // A route segment is merged into the root's loadNodeRoute before compression,
                    // so the forwarded payload carries it. The document is changed in place, so
                    // later destinations in this loop and later steps of handleSend see the longer
                    // route.
                    if ( dstS.length > 1 && dstS[1] != null ) {
                        Element elemRoot = doc.getDocumentElement();
                        Node loadNodeRoute = elemRoot.getAttributes().getNamedItem("loadNodeRoute");
                        if ( loadNodeRoute != null ) {
                            elemRoot.setAttribute("loadNodeRoute", SysReportHandler.addLoadNodeRoute(dstS[1], loadNodeRoute.getNodeValue(), log));
                        }else {
                            elemRoot.setAttribute("loadNodeRoute", dstS[1]);
                        }
                    }
                    // The payload is compressed after the route update, so its order relative to
                    // that block matters.
                    dto.setDataFile(Utilities.compressXmlToByte(log, doc));

                    DtoConnect connect = null;

                    // The DtoConnect is created and used for a single insert, then removed in
                    // finally so the connection is released even when the insert fails.
                    try {
                        connect = new DtoConnect();
                        Vector vec = new Vector();
                        ForwardDtoHandle handle = new ForwardDtoHandle();
                        vec.add(handle);
                        handle.setOutPutListener(log);
                        connect.create();
                        connect.insert(dto, vec);
                    } finally {
                        if ( connect != null ) {
                            connect.remove();
                        }
                        log.addInfo("SysReportHandler start notifyFQ .... ");
                        // notifyFQ sits in finally, so the group is notified even when the insert
                        // threw.
                        SystemReportManag.notifyFQ(dto.getForwardGroup(),log);
                    }
                    // The elapsed time counts from the method start, so it adds up across
                    // destinations.
                    log.addInfo("SysReportHandler FQ entry added in :" + (System.currentTimeMillis()-start));
                }
            }
        }
        log.addInfo("SysReportHandler sendWithFQ/DB in :" + (System.currentTimeMillis()-start));
    }

    /**
     * Reduces the report DOM to one SysReportDto row, inserts it and triggers the mail
     * notification. The root attributes hostName and dateMil, and name and limitCheck on the first
     * SysReportSettings element, must exist, or the lookups throw a NullPointerException or
     * NumberFormatException.
     */
    public static void insertSysReportDto(Document doc, ArchiveLogMessage log, String loadNode,String loadNodeName, String serverGroup ) throws Exception {
        long start = System.currentTimeMillis();
        log.addInfo("SysReportHandler start insertSysReportDto to DB ...");
        Element elemRoot = null;
        elemRoot = doc.getDocumentElement();
        NodeList list = elemRoot.getElementsByTagName( "SysReportSettings" );
        SysReportDto sysDto = new SysReportDto();
        Node loadNodeRoute = elemRoot.getAttributes().getNamedItem("loadNodeRoute");
        if ( loadNodeRoute != null ) {
            sysDto.setLoadNodeRoute(loadNodeRoute.getNodeValue() + "");
        }

        // The route is merged with loadNode and written back to the root before the report is
        // compressed, so the stored XML carries the same route as the DTO column.
        sysDto.setLoadNodeRoute( addLoadNodeRoute(loadNode, sysDto.getLoadNodeRoute(),log) );
        elemRoot.setAttribute("loadNodeRoute", sysDto.getLoadNodeRoute());
        sysDto.setLoadNode(loadNode);
        sysDto.setLoadNodeName(loadNodeName);

        // A null serverGroup falls back to the locally configured group.
        if ( serverGroup == null ) {
            serverGroup = SystemReportDeviceCfg.getInstance().getLocalServerGroup();
        }
        sysDto.setServerGroup(serverGroup);
        sysDto.setCreaNode(elemRoot.getAttributes().getNamedItem("hostName").getNodeValue() + "");
        sysDto.setCreationDateTime(Long.parseLong(elemRoot.getAttributes().getNamedItem("dateMil").getNodeValue()));
        // new Boolean(String) is true only for "true" in any letter case; anything else, "null"
        // included, gives false.
        sysDto.setLimitReport(new Boolean( list.item(0).getAttributes().getNamedItem("limitCheck").getNodeValue()+""));
        sysDto.setReportName(list.item(0).getAttributes().getNamedItem("name").getNodeValue()+"");
        sysDto.setReport(Utilities.compressXmlToByte(log, doc));
        // The insert time is the method's start time, not the moment of the DB insert.
        sysDto.setInsertTime( new Long(start) );

        list = elemRoot.getElementsByTagName( "CntReportInfo" );
        // Keeps the largest limitReached over all CntReportInfo elements and skips elements
        // without it. Values 0, 2, 1 store "2". With no such attribute, or only values below 0,
        // the setter is never called because s must exceed the starting -1.
        int lastLr = -1;
        int l = list.getLength();
        for ( int i = 0; i < l; i++ ) {
            Node n = list.item(i).getAttributes().getNamedItem("limitReached");
            if ( n != null ) {
                int s = Integer.parseInt(n.getNodeValue());
                if ( s > lastLr ) {
                    sysDto.setCntLimitReached(s+"");
                    lastLr = s;
                }
            }
        }

        list = elemRoot.getElementsByTagName( "FSReport" );
        lastLr = -1;
        l = list.getLength();
        // Same maximum search for FSReport elements, written to the filesystem column.
        for ( int i = 0; i < l; i++ ) {
            Node n = list.item(i).getAttributes().getNamedItem("limitReached");
            if ( n != null ) {
                int s = Integer.parseInt(n.getNodeValue());
                if ( s > lastLr ) {
                    sysDto.setFsLimitReached(s+"");
                    lastLr = s;
                }
            }
        }

        list = elemRoot.getElementsByTagName( "FQReport" );
        lastLr = -1;
        l = list.getLength();
        int errorCnt = 0;
        int ignoredCnt = 0;
        int totCnt = 0;
        // Counts are summed only for FQReport elements that have limitReached, and such elements
        // must also carry actCnt, errCnt and ignored. Two reports with actCnt 5 and 7, errCnt 1
        // and 0, and ignored 0 and 2 give "tot:12, err:1, ign:2".
        for ( int i = 0; i < l; i++ ) {
            Node n = list.item(i).getAttributes().getNamedItem("limitReached");
            if ( n != null ) {
                totCnt += Integer.parseInt(((list.item(i)).getAttributes()).getNamedItem("actCnt").getNodeValue());
                errorCnt += Integer.parseInt(((list.item(i)).getAttributes()).getNamedItem("errCnt").getNodeValue());
                ignoredCnt += Integer.parseInt(((list.item(i)).getAttributes()).getNamedItem("ignored").getNodeValue());
                int s = Integer.parseInt(n.getNodeValue());
                if ( s > lastLr ) {
                    sysDto.setFqLimitReached(s+"");
                    lastLr = s;
                }
            }
        }
        // Written even with no FQReport elements, as "tot:0, err:0, ign:0".
        sysDto.setFqInfo("tot:"+totCnt+", err:"+errorCnt+", ign:"+ignoredCnt);

        list = elemRoot.getElementsByTagName( "LogReport" );
        lastLr = -1;
        l = list.getLength();
        errorCnt = 0;
        int warnCnt = 0;
        totCnt = 0;
        // Same pattern for LogReport using logCnt, errCnt and warnCnt; note the string order is
        // tot, warn, err.
        for ( int i = 0; i < l; i++ ) {
            Node n = list.item(i).getAttributes().getNamedItem("limitReached");
            if ( n != null ) {
                totCnt += Integer.parseInt(((list.item(i)).getAttributes()).getNamedItem("logCnt").getNodeValue());
                errorCnt += Integer.parseInt(((list.item(i)).getAttributes()).getNamedItem("errCnt").getNodeValue());
                warnCnt += Integer.parseInt(((list.item(i)).getAttributes()).getNamedItem("warnCnt").getNodeValue());
                int s = Integer.parseInt(n.getNodeValue());
                if ( s > lastLr ) {
                    sysDto.setLogLimitReached(s+"");
                    lastLr = s;
                }
            }
        }
        sysDto.setLogInfo("tot:"+totCnt+", warn:"+warnCnt+", err:"+errorCnt);

        // Only the first Memory element is read, and its used attribute is required once the
        // element exists.
        list = elemRoot.getElementsByTagName( "Memory" );
        if ( list != null && list.getLength() > 0 ) {
            sysDto.setInfo("MBU:"+(list.item(0).getAttributes()).getNamedItem("used").getNodeValue()+", ");
            Node n = list.item(0).getAttributes().getNamedItem("limitReached");
            if ( n != null )
                sysDto.setMemLimitReached(n.getNodeValue());
        }

        list = elemRoot.getElementsByTagName( "Load" );
        if ( list != null && list.getLength() > 0 ) {
            // Load text is appended after the memory text, using lastLoad from the first Load
            // element.
            sysDto.setInfo(sysDto.getInfo() +"Load:"+(list.item(0).getAttributes()).getNamedItem("lastLoad").getNodeValue());
            Node n = list.item(0).getAttributes().getNamedItem("limitReached");
            if ( n != null )
                sysDto.setLoadLimitReached(n.getNodeValue());
        }

        if ( log.shouldLog(Level.FINE) ) {
            log.addFine("insertSysReportDto :"+sysDto);
        }
        DtoConnect connect = null;

        try {
            log.addInfo("SysReportHandler insertSysReportDto performe DB insert");
            connect = new DtoConnect();
            Vector vec = new Vector();
            SysReportDtoHandle handle = new SysReportDtoHandle();
            vec.add(handle);
            handle.setOutPutListener(log);
            connect.create();
            connect.insert(sysDto, vec);
            log.addInfo("SysReportHandler insertSysReportDto to DB done - start notifySysReportWithMail");
            // Mail notification runs only after a successful insert and inside the try, so the
            // connection is still removed if the notification throws.
            SysReportNotification.instance().notifySysReportWithMail(sysDto,doc,log);
        } finally {
            if ( connect != null ) {
                connect.remove();
            }
        }
        log.addInfo("SysReportHandler insertSysReportDto to DB in :" + (System.currentTimeMillis()-start));



    }

    /**
     * Extends a comma-separated route with loadNode unless it is already present, with a
     * case-insensitive substring check. For example, ("B", "A") gives "A,B", ("a", "A,B") is
     * unchanged, ("B", null) gives "B" and ("", "A") gives "A". A name contained in an existing
     * entry, such as "A" within "AB", counts as present.
     */
    public static String addLoadNodeRoute(String loadNode, String oldLoadNodeRoute, ArchiveLogMessage log) {
        log.addInfo("SysReportHandler addLoadNodeRoute new :"+loadNode);
        log.addInfo("SysReportHandler addLoadNodeRoute old :" + oldLoadNodeRoute);
        // The early returns skip the closing "added" log line.
        if ( loadNode == null || loadNode.length() == 0 ) {
            return oldLoadNodeRoute;
        }else
        if ( oldLoadNodeRoute == null || oldLoadNodeRoute.length() == 0 ) {
            return loadNode;
        }else {
            if ( oldLoadNodeRoute.toUpperCase().indexOf(loadNode.toUpperCase()) == -1 ) {
                oldLoadNodeRoute = oldLoadNodeRoute + "," + loadNode;
            }
        }
        log.addInfo("SysReportHandler addLoadNodeRoute added :" + oldLoadNodeRoute);
        return oldLoadNodeRoute;
    }

    /**
     * A null subject makes the five-argument form build the subject from the document.
     */
    public static void handleSend(ArchiveLogMessage log,String[] mails, Document xml, String cacheID) throws Exception {
        handleSend(log,mails, xml,cacheID,null);
    }

    /**
     * Sorts destinations by prefix into queue or DB entries, "(fs:dir)" directories and plain mail
     * addresses. It then handles them in that order, so the loadNodeRoute changes from the queue
     * step are already in the DOM when the mail and file PDFs are rendered. Only the first
     * directory collected is written to.
     */
    public static void handleSend(ArchiveLogMessage log,String[] mails, Document xml, String cacheID, String mailSubject) throws Exception {
        ArrayList listMails = new ArrayList();
        ArrayList listFq = new ArrayList();
        ArrayList listFs = new ArrayList();

        for ( int i = 0; i < mails.length; i ++ ) {
            if ( mails[i].startsWith("(fq") || mails[i].startsWith("(db") ) {
                listFq.add(mails[i]);
            }else
            if ( mails[i].startsWith("(fs:") ) {
                // Keeps the text between "(fs:" and the last character, e.g. "(fs:/data/rep)"
                // gives "/data/rep".
                listFs.add(mails[i].substring(4,mails[i].length()-1));
            }else {
                listMails.add(mails[i]);
            }
        }

        if ( listFq.size() > 0 ) {
            log.addInfo("SysReportHandler sendWithFQ-OR-DB :" + listFq);
            sendWithFQOrDB(xml, log, listFq);
        }

        if ( listMails.size() > 0 ) {
            log.addInfo("SysReportHandler sendMails to :" + listMails);

            String sub = null;
            if ( mailSubject == null ) {
                Element elemRoot = xml.getDocumentElement();
                NodeList list = elemRoot.getElementsByTagName("SysReportSettings");
                // The default subject joins the settings name, host name and host address, and
                // ends with " limit check " or " system report " depending on limitCheck.
                Boolean isLimit = new Boolean(list.item(0).getAttributes().getNamedItem("limitCheck").getNodeValue()+"");
                String mailSub = "System-Report " + list.item(0).getAttributes().getNamedItem("name").getNodeValue() + "" +
                        " / " + SystemReportManag.getHostName() + " / " + SystemReportManag.getHostAddr();
                sub = mailSub + (isLimit.booleanValue()?" limit check ":" system report ");
            }else {
                sub = mailSubject;
            }
            // The body is the subject followed by CRLF and a fixed link line.
            String msg = sub + "\r\n";
            msg += "http://www.sysreport.example" + "\r\n\r\n";

            // With a cacheID the PDF is rendered with root "" and cached, so the file exists for
            // sendMail and stays in the cache directory. Otherwise a temporary file named from a
            // GUID of msg is created in the mail temp directory.
            if ( cacheID != null ) {
                File f = SysReportHandler.writePDF( cacheID,null,xml, null, log,true,"");
                SysReportHandler.sendMail(f, msg, sub, log, (String[]) listMails.toArray(new String[listMails.size()]));
            }else {
                File f = new File(SystemReportManag.getMailTmp(), Utilities.generateGUID(msg) + ".pdf");
                FileOutputStream out = new FileOutputStream(f);
                try {
                    SysReportHandler.writePdf(out, xml, log, "");
                    SysReportHandler.sendMail(f, msg, sub, log, (String[]) listMails.toArray(new String[listMails.size()]));
                }finally {
                    out.close();
                    f.delete();
                }

            }
        }

        if ( listFs.size() > 0 ) {

            // The file name is the current Date.toString() followed by "System-Report_", the
            // settings name and "_LIMIT_" for limit checks, with all spaces removed and ".pdf"
            // added. For example, name "Daily" with limitCheck true gives the date text without
            // spaces, then "System-Report_Daily_LIMIT_.pdf".
            Element elemRoot = xml.getDocumentElement();
            NodeList list = elemRoot.getElementsByTagName("SysReportSettings");
            Boolean isLimit = new Boolean(list.item(0).getAttributes().getNamedItem("limitCheck").getNodeValue()+"");
            String mailSub = "System-Report_" + list.item(0).getAttributes().getNamedItem("name").getNodeValue()+"";
            String sub =  mailSub + (isLimit.booleanValue()?"_LIMIT_":"");
            sub = new Date().toString()  + sub;
            sub = sub.replaceAll(" ","") + ".pdf";
            File f = new File(listFs.get(0)+""+File.separatorChar+sub);
            // Creates the target directory if it does not exist yet.
            f.getParentFile().mkdirs();

            // The PDF is rendered fully into memory and written to the file in one call.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            SysReportHandler.writePdf(out, xml, log, "");
            FileSystemUtil.writeBytesToFile(f, out.toByteArray());
            out = null;
        }

    }

    /**
     * Sends an HTTP request and returns the response body.
     * Parameter:<br/>
     *
     * @param service
     *            The HTTP service
     * @param url
     *            The URL used for this request
     * @param log
     *            The LogMessage, may be null
     * @throws Exception
     *             If the connection fails or the response code is not 200
     */
    public static byte[] sendHttp( String service, String url, ArchiveLogMessage log ) throws Exception {
        // A malformed URL string throws MalformedURLException before any connection is attempted.
        return sendHttp(service,new URL(url),log);
    }



    /**
     * Fetches a URL through a VHMCallBack that supplies the host to connect to, reads the whole
     * body and returns it only for status 200.
     */
    public static byte[] sendHttp(String service, URL url, ArchiveLogMessage log ) throws Exception {
        if ( log != null ) {
            log.addInfo("Tool sendHttp to URL :"+url);
        }else {
            sysLog.info("Tool sendHttp to URL :"+url);
        }
        // Final local captured by the anonymous callback below.
        final URL myUrl = url;
        // connects to the host chosen by the callback, keeping protocol, port and file of the URL
        VHMCallBack<HttpURLConnection> vhmCallBack = new VHMCallBack<HttpURLConnection>( ) {
            @Override
            protected HttpURLConnection yourConnect(String hostName, int suggestedTimeOut) throws Exception {
                // Rebuilds the URL with the callback's hostName in place of the original host;
                // getFile keeps path and query, and a port of -1 keeps the protocol default.
                HttpURLConnection urlConn = (HttpURLConnection)new URL(myUrl.getProtocol(), hostName, myUrl.getPort(), myUrl.getFile()).openConnection();
                // Only positive timeouts are applied; zero or negative keeps the connection's
                // default read timeout.
                if ( suggestedTimeOut > 0 ) {
                    urlConn.setReadTimeout(suggestedTimeOut);
                }
                urlConn.connect();
                return urlConn;
            }
        };
        // Passes the service name, a label built from the URL, and the URL's own host to the
        // callback.
        HttpURLConnection con = vhmCallBack.connect(service,"TO:"+url,myUrl.getHost());
        // HttpURLConnection throws an IOException here for status 400 and above, so those fail
        // before the status check below.
        InputStream in = con.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The body is fully read before the status code is examined.
            Utilities.copyInOut( in, out );

            int resCode = con.getResponseCode();
            if ( log != null ) {
                log.addInfo("Tool sendHttp rspCode :"+resCode+", msg :"+con.getResponseMessage()+", to URL :"+url);
            }else {
                sysLog.info("Tool sendHttp rspCode :"+resCode+", msg :"+con.getResponseMessage()+", to URL :"+url);
            }
            // Any status other than 200, including other 2xx codes, throws and discards the body
            // that was read.
            if ( resCode != HttpURLConnection.HTTP_OK ) {
                throw new Exception("Tool sendHttp rspCode != 200 ("+resCode+") , msg :"+con.getResponseMessage());
            }

        }finally {
            if ( out != null ) {
                out.close();
            }
            if ( in != null ) {
                in.close();
            }
        }
        // Closing a ByteArrayOutputStream has no effect, so its bytes are still available after
        // the finally.
        return out.toByteArray();

    }


}
