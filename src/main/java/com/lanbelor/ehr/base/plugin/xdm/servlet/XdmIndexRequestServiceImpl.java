/*
 * Serves the contents of XDM media stored under a fixed folder in the user's home directory, with
 * one subfolder per id. doGet and doPost both dispatch on the action parameter. The index action
 * rewrites the links in INDEX.HTM so that readme, metadata and document links point back to this
 * servlet with id, subdir and doc parameters. The metadata action rewrites the stylesheet href and
 * each document URI into stylesheet and content links, which carry their arguments after the
 * action, separated by semicolons; doPost unpacks these first. Every file is opened through
 * openXdmFile, which refuses paths that resolve outside the share.
 */
package com.lanbelor.ehr.base.plugin.xdm.servlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XdmIndexRequestServiceImpl extends HttpServlet {

  private static final long serialVersionUID = 8469909599378542644L;

  private String home = null;
  /**
   * Resolved below home, so the share root is home/<fileshare> and each medium lives in
   * home/<fileshare>/<id>.
   */
  private String fileshare = ".Tiani-Spirit"+File.separator+"ehr"+File.separator+"xdm";
  
  /**
   * Reads a fixed local METADATA.XML, prints its split around URI slots, replaces each URI value
   * with a placeholder, and prints the result.
   */
  public static void main(String[] args) throws Exception {

    FileInputStream in = new FileInputStream("C:\\Dokumente und Einstellungen\\user\\Desktop\\xxx\\IHE_XDM\\SUBSET01\\METADATA.XML");
    String metadata = new String(getBytes(in)); 
    
    if(metadata.contains("URI")) {
      String[] uris = metadata.split("name=\"URI\">");
      System.out.println(uris.length);
      System.out.println(uris[0]);
      System.out.println(uris[1]);
      System.out.println();
      for(int i=1;i<uris.length;i++) {
        // The +6 skips "Value>", so the chunk "<ValueList><Value>a.pdf</Value>" yields "a.pdf"
        // once it is cut at the next "<".
        String s = uris[i].substring(uris[i].indexOf("Value>")+6,uris[i].length());
        s = s.substring(0,s.indexOf("<"));
        System.out.println(s);
        metadata = metadata.replace(s,"bla");
      }
    }

    
    System.out.println(metadata);

  }

  
  public XdmIndexRequestServiceImpl() {
    // Read once per servlet instance and reused for every request.
    home = (String)System.getProperties().get("user.home");
  }
  
  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    doPost(req,res);
  }
  
  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    
   
    String action = req.getParameter("action");
    String id = req.getParameter("id");
    String subdir= req.getParameter("subdir");
    String stylepath = req.getParameter("stylepath");
    String doc = req.getParameter("doc");
    String mime = null;
    
    // Links built by the metadata action pack the arguments into action, so
    // "stylesheet;A1;SUBSET01;s.xsl" gives action "stylesheet", id "A1", subdir "SUBSET01" and
    // stylepath "s.xsl", overriding the separate parameters.
    if (action.contains("stylesheet")) {
      String[] args = action.split(";");
      action = args[0];
      id = args[1];
      subdir = args[2];
      stylepath = args[3];
    }
    
    
    // Same unpacking for content links, which carry five fields: action, id, subdir, doc and mime.
    if (action.contains("content")) {
      String[] args = action.split(";");
      action = args[0];
      id = args[1];
      subdir = args[2];
      doc = args[3];
      mime = args[4];
    }
    
    
    String xdm_dir = home+File.separator+fileshare+File.separator+id;
    ServletOutputStream out = res.getOutputStream();
   

    if (action.equals("index")) {
      
      FileInputStream in = openXdmFile(xdm_dir + File.separator + "INDEX.HTM");
      String indexHtml = new String(getBytes(in));
      // Only the first tableHeader class attribute is removed.
      indexHtml = indexHtml.replaceFirst("class=\"tableHeader\"","");
      // Order matters: the readme and metadata links are rewritten first into request URLs
      // beginning with "http", and replaceDocumentHref leaves hrefs starting with "http"
      // untouched.
      indexHtml = replaceReadMeHref(indexHtml, req.getRequestURL() + "?action=readme&id=" + URLEncoder.encode(id,"UTF-8"));
      indexHtml = replaceMetadataHref(indexHtml, req.getRequestURL() + "?action=metadata&id=" + URLEncoder.encode(id,"UTF-8"));
      indexHtml = replaceDocumentHref(indexHtml, req.getRequestURL() + "?action=document&id=" + URLEncoder.encode(id,"UTF-8"));
      res.setContentType("text/html");
      // Both the String decoding and getBytes use the platform default charset.
      res.getOutputStream().write(indexHtml.getBytes());
      
    } else if (action.equals("readme")) {
      
      FileInputStream in = openXdmFile(xdm_dir + File.separator + "README.TXT");
      res.setContentType("text/plain");
      copyToOutput(in,out);
      
    } else if (action.equals("metadata")) {
    
      
      FileInputStream in = openXdmFile(xdm_dir + File.separator + subdir + File.separator + "METADATA.XML");
      String metadata = new String(getBytes(in));
      
      if(metadata.contains("xml-stylesheet")) {
        // The +6 skips `href="` at the first "href=" anywhere in the document, so `href="s.xsl"`
        // gives stylepath "s.xsl".
        String part_after_href = metadata.substring(metadata.indexOf("href=")+6,metadata.length());
        stylepath = part_after_href.substring(0,part_after_href.indexOf("\""));
        // Absolute http stylesheets are left as they are, and only relative ones are routed
        // through the stylesheet action.
        if(!stylepath.startsWith("http")) {
          String url = "XdmIndexRequestService?action=stylesheet"+
            URLEncoder.encode(";"+id+";"+subdir+";"+stylepath,"UTF-8");
          metadata = metadata.replace(stylepath,url);
        }
      }
      
      // Each chunk after the first starts with a mimeType value, and the URI slots in that chunk,
      // up to the next mimeType attribute, are taken as that document's URIs.
      String[] documents = metadata.split("mimeType=\"");
      for(int i=1;i<documents.length;i++) {
        mime = documents[i].substring(0,documents[i].indexOf("\""));
        String[] uris = documents[i].split("name=\"URI\">");
        for(int j=1;j<uris.length;j++) {
          String s = uris[j].substring(uris[j].indexOf("Value>")+6,uris[j].length());
          doc = s.substring(0,s.indexOf("<"));
          String uri = "XdmIndexRequestService?action=content;"+
            URLEncoder.encode(id,"UTF-8")+";"+URLEncoder.encode(subdir,"UTF-8")+";"+URLEncoder.encode(doc,"UTF-8")+";"+URLEncoder.encode(mime,"UTF-8");
          // String.replace swaps every occurrence of the URI text in the metadata, not just the
          // slot value.
          metadata = metadata.replace(doc,uri);
        }
      }
      
      res.setContentType("text/xml");
      res.getOutputStream().write(metadata.getBytes());
      
    } else if (action.equals("stylesheet")) {
      
      FileInputStream in = openXdmFile(xdm_dir + File.separator + subdir + File.separator + stylepath);
      res.setContentType("text/xsl");
      copyToOutput(in,out);
      
    } else if (action.equals("document")) {

      FileInputStream in = openXdmFile(xdm_dir + File.separator + subdir + File.separator + doc);

      // Checked in order on substrings, so "a.pdf.txt" is served as PDF.
      if (doc.toLowerCase().contains(".pdf")) {
        res.setContentType("application/pdf");
      } else if (doc.toLowerCase().contains(".txt")) {
        res.setContentType("text/plain");
      } else if (doc.toLowerCase().contains(".xml")) {
        res.setContentType("text/xml");
      } else if (doc.toLowerCase().contains(".css")) {
        res.setContentType("text/css");
      } else {
        res.setContentType("application/binary"); // any other content from the file system is handled as binary
      }
      copyToOutput(in, out);
      
    } else if (action.equals("content")) {

      // the type is the one the medium's metadata gives the document, not the one the request names
      mime = storedMimeType(openXdmFile(xdm_dir + File.separator + subdir + File.separator + "METADATA.XML"), doc);
      FileInputStream in = openXdmFile(xdm_dir + File.separator + subdir + File.separator + doc);
      if (mime != null) {
        res.setContentType(mime);
      } else {
        res.setContentType("application/binary"); // content without mime type is handled as binary
      }
      copyToOutput(in, out);
      
    }

    // copyToOutput closes only the input, so the response stream is closed here for every action.
    out.close();
    
  }
  
  // only files below the XDM share may be served
  private FileInputStream openXdmFile(String path) throws IOException {
    // Canonical paths resolve ".." and symbolic links before the comparison, so an id such as
    // "../x" lands outside base and is refused.
    File base = new File(home + File.separator + fileshare).getCanonicalFile();
    File file = new File(path).getCanonicalFile();
    // Appending the separator keeps a sibling folder whose name merely starts with the base name
    // from matching, and it also rejects the base folder itself.
    if (!file.getPath().startsWith(base.getPath() + File.separator)) {
      throw new FileNotFoundException(path);
    }
    return new FileInputStream(file);
  }
  
  /**
   * Parses the metadata the same way as the metadata action and returns the mimeType of the first
   * chunk whose URI value equals doc exactly, or null if none does; the input stream is closed by
   * getBytes.
   */
  private String storedMimeType(FileInputStream in, String doc) throws IOException {
    String[] documents = new String(getBytes(in)).split("mimeType=\"");
    for(int i=1;i<documents.length;i++) {
      String[] uris = documents[i].split("name=\"URI\">");
      for(int j=1;j<uris.length;j++) {
        String s = uris[j].substring(uris[j].indexOf("Value>")+6,uris[j].length());
        if (s.substring(0,s.indexOf("<")).equals(doc)) {
          return documents[i].substring(0,documents[i].indexOf("\""));
        }
      }
    }
    return null;
  }
  
  private void copyToOutput(InputStream in, ServletOutputStream out)throws IOException {
    byte[] buffer = new byte[65536];
    int bytes=0;
    try {
      // The loop ends on -1, and each chunk writes only the count actually read.
      while ((bytes = in.read(buffer)) != -1) {
        out.write(buffer, 0,bytes);
      }
    } finally {
      in.close();
    }
    
  }
  
  
  
  /**
   * Only exact `href="README.TXT"` attributes are replaced.
   */
  private String replaceReadMeHref(String index, String url) {
    return index.replace("href=\"README.TXT\"","href=\""+url+"\"");
  }
  
  private String replaceMetadataHref(String index, String url) throws UnsupportedEncodingException {
    // Every chunk after a split starts right after "href=". Chunks starting with a quote are
    // attribute values, and the first chunk is the text before any href, kept unchanged.
    String[] ar = index.split("href=");
    String s = "";
    for (int i=0; i<ar.length; i++) {
      if (ar[i].startsWith("\"")) {
        String href = ar[i].substring(1,ar[i].length());
        if (href.contains("METADATA.XML")) {
          // For `href="SUBSET01/METADATA.XML">Meta`, dir is "SUBSET01/" and rest is ">Meta". dir
          // is then converted to platform separators and passed as subdir.
          String dir = href.substring(0,href.indexOf("METADATA.XML"));
          String rest = href.substring(href.indexOf("\"")+1,href.length());
          dir = dir.replace("/", File.separator);
          dir = dir.replace("\\", File.separator);
          String metadataUrl = "href=\""+url+"&subdir="+URLEncoder.encode(dir,"UTF-8")+"\"";
          s += metadataUrl+rest;
        } else {
          s += "href="+ar[i];
        }
      } else {
        s += ar[i];
      }
    }
    return s;
  }
  
  private String replaceDocumentHref(String index, String url) throws UnsupportedEncodingException {
    String[] ar = index.split("href=");
    String s = "";
    for (int i=0; i<ar.length; i++) {
      if (ar[i].startsWith("\"")) {
        String href = ar[i].substring(1,ar[i].length());
        // A chunk that is only the opening quote is dropped from the output.
        if(href.length()!=0) {
          if (!href.startsWith("http") && !href.contains("README.TXT") && !href.contains("METADATA.XML")) {
            String dir = href.substring(0,href.indexOf("\""));
            String rest = href.substring(href.indexOf("\"")+1,href.length());
            // For "SUBSET01/DOC1.PDF", doc becomes "DOC1.PDF" and dir becomes "SUBSET01/". If
            // there is no "/", lastIndexOf gives -1, so doc is the whole value and dir is empty.
            String doc = dir.substring(dir.lastIndexOf("/")+1,dir.length());
            dir = dir.substring(0,dir.lastIndexOf("/")+1);
            dir = dir.replace("/", File.separator);
            dir = dir.replace("\\", File.separator);
            String documentUrl = "href=\""+url+"&subdir="+URLEncoder.encode(dir,"UTF-8")+"&doc="+URLEncoder.encode(doc,"UTF-8")+"\"";
            s += documentUrl+rest;
          } else {
            s += "href="+ar[i];
          }
        }
      } else {
        s += ar[i];
      }
    }
    return s;
  }
  
  /**
   * Buffers the whole stream in memory and closes the input even if a read fails.
   */
  private static byte[] getBytes(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[65536];
    int bytes=0;
    try {
      while ((bytes = in.read(buffer)) != -1) {
        out.write(buffer, 0,bytes);
      }
    } finally {
      in.close();
    }
    return out.toByteArray();
  }

}
