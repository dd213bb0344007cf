/*
 * Turns an XML document into a PDF with JasperReports. generatePdf first makes sure a compiled
 * .jasper file exists next to the main .jrxml and next to each subreport .jrxml, compiling through
 * compileJRXML when a file is missing or compiling is forced. It then runs the compiled main
 * report with the XML and the template directory as parameters. readXml parses a stream into the
 * DOM that generatePdf takes, and main joins both for a local run.
 */
package com.melvitro.notification.archive.systemreport;

import com.lanbelor.xml.reader.XmlReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperRunManager;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class SysReportGenerator
   {
   private static Category sysLog = Category.getInstance("spirit.sysreport.SysReport");

   /**
    * Template names must contain a dot, because the .jasper name is the part before the last dot
    * plus .jasper: SysReport.jrxml becomes SysReport.jasper. A name without a dot makes substring
    * throw. The pdf stream is written but not closed, so the caller keeps ownership.
    */
   public void generatePdf(String templBaseDir, String mainReport_jrxml, String[] subReport_jrxmls, org.w3c.dom.Document xml, OutputStream pdf, Map params, boolean forceCompile) throws Exception
      {
      long start = System.currentTimeMillis();
      String srcFile = templBaseDir + File.separator + mainReport_jrxml;
      String mainReportTemplate = templBaseDir + File.separator + mainReport_jrxml.substring(0, mainReport_jrxml.lastIndexOf(".")) + ".jasper";

      // Only existence is checked, so a .jasper is reused even when its .jrxml is newer. Only
      // forceCompile or deleting the file causes a recompile.
      if (new File(mainReportTemplate).exists() && !forceCompile)
         {
         sysLog.info(" SysReportGenerator.generatePdf: compiled Template (" + mainReportTemplate + ") already exists -> not compiling again");
         sysLog.info(" SysReportGenerator.generatePdf: To force recompiling delete " + mainReportTemplate);
         }
      else
         {
         compileJRXML(templBaseDir, mainReport_jrxml);
         }
      // Subreports get the same check, so their compiled files end up in the same directory that
      // is passed as REPORT_DIR.
      for (int i = 0; i < subReport_jrxmls.length; i++)
         {
         String jrxml = subReport_jrxmls[i];
         String sourceFile = templBaseDir + File.separator + jrxml;
         String destFile = templBaseDir + File.separator + jrxml.substring(0, jrxml.lastIndexOf(".")) + ".jasper";
         if (new File(destFile).exists() && !forceCompile)
            {
            sysLog.info(" SysReportGenerator.generatePdf: compiled Template (" + destFile + ") already exists -> not compiling again");
            sysLog.info(" SysReportGenerator.generatePdf: To force recompiling delete " + destFile);
            }
         else
            {
            compileJRXML(templBaseDir, jrxml);
            }
         }

      // A null map is replaced with a new one. A supplied map is changed in place, and the two
      // keys below overwrite any values the caller set.
      if (params == null)
         {
         params = new HashMap();
         }

      params.put("XML_DATA_DOCUMENT", xml);
      // The value ends with the separator, so a template can append a file name directly.
      params.put("REPORT_DIR", (templBaseDir + File.separator));

      sysLog.info(" SysReportGenerator.generatePdf: start to create, params" + params);

      InputStream compTemplStream = null;
      try
         {
         // The compiled main file is read from disk, so the compile step above must have produced
         // it.
         compTemplStream = new FileInputStream(new File(mainReportTemplate));

         // errors and exceptions of the report run are printed and passed on to the caller
         try
            {
            sysLog.info(" SysReportGenerator.generatePdf: JasperRunManager.runReportToPdfStream .... ");
            JasperRunManager.runReportToPdfStream(compTemplStream, pdf, params);
            }
         catch (OutOfMemoryError e)
            {
            e.printStackTrace();
            throw e;
            }
         catch (NoClassDefFoundError e)
            {
            e.printStackTrace();
            throw e;
            }
         catch (Exception e)
            {
            e.printStackTrace();
            throw e;
            }

         // Logged only when the run succeeded, because failures are passed on to the caller
         // above.
         sysLog.info(" SysReportGenerator.generatePdf: Generating Pdf took: " + (System.currentTimeMillis() - start));
         }
      finally
         {
         // Stays null when opening the file threw, so there is nothing to close.
         if (compTemplStream != null)
            {
            compTemplStream.close();
            }
         }
      }

   /**
    * Compiles one .jrxml in templBaseDir into a .jasper beside it, writing over any existing file.
    * A template error throws JRException.
    */
   public void compileJRXML(String templBaseDir, String templFileName) throws JRException, IOException
      {
      long start = System.currentTimeMillis();
      String sourceFile = templBaseDir + File.separator + templFileName;
      String destFile = templBaseDir + File.separator + templFileName.substring(0, templFileName.lastIndexOf(".")) + ".jasper";

      sysLog.info(" SysReportGenerator.compileJRXML: Compiling Template (" + sourceFile + ") to " + destFile);
      JasperCompileManager.compileReportToFile(sourceFile, destFile);
      sysLog.info(" SysReportGenerator.compileJRXML: Compiling " + destFile + " took: " + (System.currentTimeMillis() - start));
      }

   /**
    * Uses a new reader for each call.
    */
   public static org.w3c.dom.Document readXml(InputStream in) throws SAXException, IOException, ParserConfigurationException
      {

      return new com.lanbelor.xml.reader.XmlReader().read(in);
      }

   public static void main(String[] args) throws Exception
      {
      InputStream in = null;
      OutputStream pdfOut = null;
      try
         {
         in = new FileInputStream(new File("C:\\tmp\\japser\\sysreport4.xml"));
         org.w3c.dom.Document xml = readXml(in);

         String[] subs =
            {
                  "SysReport_FQReport.jrxml", "SysReport_FQReport_FQGr.jrxml", "SysReport_FQReport_FQGr_FQRow.jrxml", "SysReport_FQReport_FQGr_FQRow_Error.jrxml", "SysReport_LogReport.jrxml",
                  "SysReport_LogReport_LogRow.jrxml", "SysReport_LogReport_LogRow_allchildtxt.jrxml", "SysReport_LogReport_LogRow_Error.jrxml", "SysReport_LogReport_LogRow_Warning.jrxml", "FSChart.jrxml" };
         pdfOut = new FileOutputStream(new File("C:\\tmp\\japser\\SysReport.pdf"));
         
         Map params = new HashMap();
         params.put("MY_PARAMETER_XY", "value");
         SysReportGenerator generator = new SysReportGenerator();
         generator.generatePdf("C:\\tmp\\japser", "SysReport.jrxml", subs, xml, pdfOut, params, false);
         }
      catch (Exception e)
         {
         e.printStackTrace();
         throw e;
         }
      finally
         {
         if (in != null)
            {
            in.close();
            }
         if (pdfOut != null)
            {
            pdfOut.close();
            }
         // Exits the JVM after the files are closed, on success and on failure. On failure the
         // exit happens before the rethrown exception leaves main, so only the printed stack trace
         // reports it.
         System.exit(0);
         }
      }

   }
