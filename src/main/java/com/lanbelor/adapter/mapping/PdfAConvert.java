/*
 * Turns PDF bytes into a PDF/A file by passing them through the file system. The byte-array
 * convert writes the input to a randomly named file in a tmp folder under the user's home
 * directory. It passes that path to the path-based convert, then reads back the produced file and
 * deletes both files. The path-based convert drives Pdf2PdfAPI, which reads <name> and writes
 * <name>.pdf plus a report <name>-log.txt; getLogText copies that report into the
 * ArchiveLogMessage before it is removed. Both public methods are synchronized on the instance, so
 * one object runs one conversion at a time.
 */
package com.lanbelor.adapter.mapping;

import com.pdftools.pdf2pdf.Pdf2PdfAPI;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class PdfAConvert {

	/**
	 * If the input cannot be written, or no output file appears, the original bytes are returned
	 * unchanged, so the log is the only sign that no conversion took place.
	 */
	public synchronized byte[] convert(byte[] content, ArchiveLogMessage log)  {
    	// mkdirs creates every missing parent; its result is not checked, so a failure here shows
    	// up as the write error below.
    	File tmpPath = new File(System.getProperty("user.home") + File.separator + ".Acme-Vendor" + File.separator + "tmp");
    	if (!tmpPath.exists())  {
    		tmpPath.mkdirs();
    	}
    	// The random UUID name keeps calls from different instances off each other's files; the
    	// converter derives <uuid>.pdf and <uuid>-log.txt from this path.
    	File tmpPdfFile = new File(tmpPath, UUID.randomUUID().toString());
    	String tmpFileName = tmpPdfFile.getAbsolutePath();
    	log.addInfo("Create tmp pdf file: " + tmpFileName);
    	
    	FileOutputStream out = null;
    	try {
    		out = new FileOutputStream(tmpPdfFile);
			out.write(content);
	    	// Closed here so the whole file is on disk before the converter opens it; the second
	    	// close in finally does nothing further for a FileOutputStream.
	    	out.close();
		} catch (Exception e) {
			e.printStackTrace();
			log.addError("Error writing tmp file " + tmpFileName + " no convertion started!");
			return content;
		} finally {
			if (out != null)  {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

        // The path-based convert returns <input>.pdf whether or not conversion succeeded, so the
        // file's existence is checked below instead of trusting the return.
        String pdfA = convert(tmpFileName, log);
        // The input copy is deleted before the result is read, since the converter has finished
        // with it.
        if (tmpPdfFile.delete()) {
        	log.addInfo("Temporary file " + tmpPdfFile.getAbsolutePath() + " deleted");
        }
        else {
        	log.addError("Could not delete " + tmpFileName);
        }
        File pdfAFile = new File(pdfA);
        if (pdfAFile.exists())  {
        	FileInputStream fin = null;
        	ByteArrayOutputStream bout = null;
        	try {
        		fin = new FileInputStream(pdfAFile);
            	bout = new ByteArrayOutputStream();
            	// Copies the result in 64 KiB chunks until read returns -1 at end of file.
            	byte[] buffer = new byte[64 * 1024];
            	int bytes = 0;
            	while ((bytes = fin.read(buffer)) != -1)  {
            		bout.write(buffer, 0, bytes);
            	}
        	}
        	catch (Exception e)  {
        		e.printStackTrace();
        	}
        	finally {
        		if (fin != null)  {
        			try {
						fin.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
        		}
        		if (bout != null)  {
        			try {
						bout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
        		}
        	}
        	// The converted file is deleted only after its bytes are buffered, so on success the
        	// tmp folder keeps no copy unless this delete fails.
        	if (pdfAFile.delete()) {
            	log.addInfo("File " + pdfAFile.getAbsolutePath() + " deleted");
            }
            else {
            	log.addError("Could not delete " + pdfAFile.getAbsolutePath());
            }
        	return bout.toByteArray();
        }
        else  {
        	log.addError(pdfAFile.getAbsolutePath() + " did not exist, something goes wrong, check the log!");
        	return content;
        }

    
	}
	/**
	 * Returns the output path <pdfFilename>.pdf even on failure, so the caller must check that the
	 * file exists; results go both to the log and to standard output.
	 */
	public synchronized String convert(String pdfFilename, ArchiveLogMessage log)  {
        Pdf2PdfAPI doc = new Pdf2PdfAPI();

        // 5122: PDF/A-1a compliance
        doc.setCompliance(5122);

        doc.setReportSummary(true);
        doc.setPostAnalyze(true);
        
        log.addInfo("Input PDF: " + pdfFilename);
        // Output and report names come from the input path: input /tmp/ab12 gives /tmp/ab12.pdf
        // and /tmp/ab12-log.txt.
        log.addInfo("Output PDF: " + pdfFilename + ".pdf");
        log.addInfo("Log: " + pdfFilename + "-log.txt");

        //run conversion
        boolean convert = doc.convert(pdfFilename, "", pdfFilename + ".pdf", pdfFilename + "-log.txt");

        //check result
        if (convert == false) {
            // Each failure branch logs a message chosen by the converter's error code; the range
            // test groups a block of codes reported as license problems, and any other code is
            // logged by its value.
            if (doc.getErrorCode() == -2143223551) {
            	log.addError("Error opening file " + pdfFilename);
            	System.out.println("Error opening file.");
            } else if (doc.getErrorCode() == -2143223550) {
            	log.addError("Error creating file " + pdfFilename + ".pdf");
                System.out.println("Error creating file.");
            } else if ((doc.getErrorCode() >= -1978531840) && (doc.getErrorCode() <= -1978466305)) {
            	log.addError("No valid license key found (" + doc.getErrorCode() + ").");
            	System.out.println("No valid license key found (" + doc.getErrorCode() + ").");
            } else {
            	log.addError("Error " + doc.getErrorCode() + ".");
                System.out.println("Error " + doc.getErrorCode() + ".");
            }
            
            log.addError(pdfFilename + ".pdf was not converted because an unexpected error happens!");
            System.out.println(pdfFilename + ".pdf was not converted because an unexpected error happens!");
            
        } else {
            // The compliance level is read from the converter after the run; a level other than
            // the two tested adds no success message.
            int level = doc.getCompliance();

            // 5122: PDF/A-1a, 5121: PDF/A-1b
            if (level == 5122) {
            	log.addInfo("Convert PDF to PDFA1a success.");
            } else if (level == 5121) {
            	log.addInfo("Convert PDF to PDFA1b success.");
            }
        }
        
        // The report is read on both outcomes, so a failed run still leaves its details in the
        // log; null means the report could not be read and is skipped.
        byte[] logText = getLogText(pdfFilename + "-log.txt");
        if (logText != null)  {
        	// new String decodes the report with the platform default charset.
        	log.addInfo(new String(logText));        	
        }
        if ((new File(pdfFilename + "-log.txt")).delete())  {
        	log.addInfo("File " + pdfFilename + "-log.txt deleted");
        }
        else  {
        	log.addError("Could not delete " + pdfFilename + "-log.txt");
        }

        // Cleanup runs on both outcomes and only after the report has been read; doc must not be
        // used after destroyObject.
        doc.destroyObject();
        Pdf2PdfAPI.terminate();
        return pdfFilename + ".pdf";
	}
	/**
	 * Returns the whole file as bytes, or null if it cannot be opened or read; both streams are
	 * closed in finally.
	 */
	private byte[] getLogText(String logFile)  {
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(logFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[64 * 1024];
			int bytes = 0;
			while ((bytes = fin.read(buffer)) != -1)  {
				out.write(buffer, 0, bytes);
			}
			return out.toByteArray();
		} catch (Exception e)  {
			e.printStackTrace();
			return null;
		}
		finally {
			try {
				if (fin != null)  {
					fin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null)  {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

}
