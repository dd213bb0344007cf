/*
 * Serves one DICOM file as the data of a C-STORE request. The constructor parses the file only up
 * to the Pixel Data header, first as a DICOM file and, if that fails, with a detected format. It
 * then reports the parsed header to an optional listener. writeTo later writes that dataset in the
 * requested transfer syntax and streams the pixel data and trailing elements from the still-open
 * stream. When an encapsulated source must go out in a native syntax, writeTo decompresses it.
 * writeTo closes the stream when it ends, so pixel data can be streamed only once per instance.
 */
package com.lanbelor.dicom.service.scu.store;

import com.lanbelor.dicom.service.cfg.DcmConnectSettings;
import com.lanbelor.dicom.service.scu.base.BaseScu;
import com.lanbelor.dicom.service.util.DecompressCmd;
import com.lanbelor.util.base.FLReader;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.stream.FileImageInputStream;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmEncodeParam;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.DcmParser;
import org.dcm4che.data.DcmParserFactory;
import org.dcm4che.data.FileFormat;
import org.dcm4che.dict.Tags;
import org.dcm4che.net.DataSource;

public class StoreScuDataSource implements DataSource
{
	private static final DcmParserFactory parserFact = DcmParserFactory.getInstance(); 
	private static final DcmObjectFactory objFact = DcmObjectFactory.getInstance();
	
	private byte[] buffer;

	private Dataset ds ;
	private DcmParser parser;
	private FileImageInputStream fiis;
	/**
	 * These hold the milliseconds spent in the last writeTo call and in its decompression step.
	 */
	private long lastTimeFile = 0;
	private long lastDecompressTime = 0;
	
	public StoreScuDataSource( File file, DcmConnectSettings dcmConnectSettings, StoreScuListener listener) throws Exception
	{
		buffer = new byte[dcmConnectSettings.getBufferSize()];
		try
		{
			try{
				init(false, file);
			} catch(Exception e)
			{
				// The stream from the failed attempt is closed before init opens a new one for the
				// retry.
				if (fiis != null) fiis.close();
				System.err.println("Northwind StoreScuDataSource Error open input FileFormat.DICOM_FILE >" + file + " msg = " + e.getMessage() + "\n try to auto detectFileFormat.... ");
				try {
					init(true, file);
					System.out.println("Northwind StoreScuDataSource auto detect FileFormat success....");
				}catch(Exception ee)
				{
					throw ee;
				}
			}			
			if (listener != null) listener.headerParsed(ds);
		} catch(Exception e)
		{
			// Any failure, including one thrown by the listener, closes the stream before it
			// propagates.
			if (fiis != null) fiis.close();
			throw e;
		}
	}
	
	public void init(boolean detectFileFormat, File file) throws Exception
	{
		FLReader reader = new FLReader();
		fiis = reader.openFileImageInput(file);
		parser = parserFact.newDcmParser(fiis);		
		ds = objFact.newDataset();
		parser.setDcmHandler(ds.getDcmHandler());
		// parse up to the Pixel Data (7FE0,0010) element
		if (!detectFileFormat) parser.parseDcmFile(FileFormat.DICOM_FILE, Tags.PixelData);
		else parser.parseDcmFile(parser.detectFileFormat(), Tags.PixelData);
	}
	
    public Dataset getDs() {
        return ds;
    }
         
    public String getSopClassUId() {
        return ds.getString(Tags.SOPClassUID); // SOP Class UID
    }
 
    public String getSopInstUId() {
        return ds.getString(Tags.SOPInstanceUID); // SOP Instance UID
    }
     
    public String getTsUId() {
    	
    	// Returns null when the file had no meta information, which sends CStoreScu straight to
    	// its little-endian fallbacks.
    	if (ds.getFileMetaInfo() == null) return null;    	
        return ds.getFileMetaInfo().getTransferSyntaxUID();
    }
     
    public void writeTo(OutputStream out, String tsUID) throws IOException {    
       
        DcmEncodeParam enc = DcmEncodeParam.valueOf(tsUID);
          
        long start = System.currentTimeMillis();
		
		try
		{
	        // When parsing did not stop at Pixel Data, the dataset is written whole and the stream
	        // is not read further.
	        if (parser.getReadTag() != Tags.PixelData)
	        {
	        	ds.writeDataset(out, enc);
	        	return;
	        }   
			// A length of -1 is the undefined length used by encapsulated pixel data.
			int len = parser.getReadLength();

			// encapsulated source but native target: decompress the pixel data
			if (len == -1 && !enc.encapsulated)
			{
				DecompressCmd cmd = new DecompressCmd(ds, parser);
				len = cmd.getPixelDataLength();
				ds.writeDataset(out, enc);
				// The declared length must be even: a 1001-byte decompressed result is declared as
				// 1002, and the padding zero byte is written after decompression.
				ds.writeHeader(out, enc, Tags.PixelData, 0x4F57 /* OW */, ((len + 1) & ~1));
				try 
				{
					long startDec = System.currentTimeMillis();
					cmd.decompress(enc.byteOrder, out, BaseScu.getCodecSemaphore());
					lastDecompressTime = System.currentTimeMillis() - startDec;
				} catch (IOException e) 
				{
					// IOExceptions pass through unchanged; any other failure from the codec is
					// wrapped in a RuntimeException.
					throw e;
				} catch (Throwable e) 
				{
					throw new RuntimeException("Decompression failed:", e);
				}
				if ((len & 1) != 0) out.write(0);
			} else
			{
				ds.writeDataset(out, enc);
				// In this branch the pixel data is copied as is, so its length and encapsulation
				// follow the source file.
				ds.writeHeader(out, enc, Tags.PixelData, 0x4F42 /* OB */, len);
				if (len == -1)
				{
					// copy the encapsulated fragments item by item
					parser.parseHeader();
					// Each item header is rewritten in the target encoding and its bytes are
					// copied. The loop ends at the first non-item tag, and a closing header with
					// length 0 then ends the sequence.
					while(parser.getReadTag() == 0xFFFEE000)
					{
						int itemlen = parser.getReadLength();
						ds.writeHeader(out, enc, 0xFFFEE000, 0, itemlen);
						copy(fiis, out, itemlen, buffer);
						parser.parseHeader();
					}
					ds.writeHeader(out, enc, 0xFFFEE0DD, 0, 0);
				} else copy(fiis, out, len, buffer);
			}
	        // Parses whatever follows the pixel data, and the subset from Pixel Data onward writes
	        // those trailing elements.
	        parser.parseDataset(parser.getDcmDecodeParam(), -1);

	        ds.subSet(Tags.PixelData, -1).writeDataset(out, enc);        
			
		}catch (IOException ex) 
		{
			throw ex;
		} finally
		{
			// The time is recorded and the stream closed even when writing fails; errors on close
			// are ignored.
			lastTimeFile = System.currentTimeMillis() - start;
			try{fiis.close();}catch(IOException ie){}
		}        
    }

    private void copy(FileImageInputStream fiis, OutputStream out, int totLen,
                                                        byte[] buffer)
                throws IOException {
            // Reads at most one buffer at a time until totLen bytes are copied. With a 4096-byte
            // buffer, 10000 bytes go as 4096, 4096 and 1808. Input that ends early throws
            // EOFException, and a totLen of 0 copies nothing.
            int toRead = totLen;
            int len;
            while(toRead > 0) {
                len = fiis.read(buffer, 0, Math.min(toRead, buffer.length));
                if (len == -1) throw new EOFException();
                out.write(buffer, 0, len);
                toRead -= len;
            }
    }
    
    public long getLastDecompressTime()
    {
    	return lastDecompressTime;
    }
    
    public long getLastTimeFile()
    {
    	return  lastTimeFile;
    }
}
