package com.lanbelor.dicom.service.util.reader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.DcmParser;
import org.dcm4che.data.DcmParserFactory;
import org.dcm4che.data.FileFormat;
import org.dcm4che.data.FileMetaInfo;
import org.dcm4che.dict.Tags;

/**
 * Reads DICOM content with dcm4che parsers. Each read replaces the parser field, so one instance
 * should not serve reads running at the same time.
 */
public class DatasetReader {

    private final static DcmParserFactory pFact = DcmParserFactory.getInstance();
    private final static DcmObjectFactory oFact = DcmObjectFactory.getInstance();

    /**
     * Holds the parser of the most recent read. It stays null until the first call.
     */
    private DcmParser parser = null;

    /**
     * This function will read a <B>File</B> into a <b>Dataset</b>. The second
     * parameter indicates if you want to read the image too !
     *
     * @param file Input File Name
     * @param withImage If true, the pixel data is read as well
     * @return the file in a <b>Dataset</b>
     * @throws java.lang.Exception
     */
    public Dataset readDataSet(final File file, final boolean withImage) throws Exception {
        if (withImage) {
            return readDataSet(file, -1); // -1 = to the end
        } else {
            // Stopping at PixelData keeps the pixel data out of the returned dataset.
            return readDataSet(file, Tags.PixelData);
        }
    }

    /**
     * This function will read an <B>InputStream</B> into a <b>Dataset</b>. The
     * second parameter indicates whether you want to get the image as well.
     *
     * @param fis Input Stream
     * @param withImage Read image too
     * @return dataset in a <b>Dataset</b>
     * @throws java.lang.Exception
     */
    public Dataset readDataSet(final InputStream fis, final boolean withImage) throws Exception {
        if (withImage) {
            return readDataSet(fis, -1); // -1 = to the end
        } else {
            return readDataSet(fis, Tags.PixelData);
        }

    }

    /**
     * This function will read a <B>File</B> into a <b>Dataset</b>. The second
     * parameter indicates where to stop parsing.
     *
     * @param file Input file
     * @param stopTag Parse until stopTag
     * @return the file in a <b>Dataset</b>
     * @throws java.lang.Exception
     */
    public Dataset readDataSet(final File file, final int stopTag) throws Exception {
        Dataset ds = null;
        // The stream is opened before the try, so a failure to open is thrown directly and the
        // finally block is not reached.
        InputStream inp = new BufferedInputStream(new FileInputStream(file));

        try {
            ds = _readDataSet(inp, stopTag);
        } finally {
            // A failure on close is only printed, so it cannot replace the dataset or the parse
            // exception.
            if (inp != null) {
                try {
                    inp.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return ds;
    }

    /**
     * This function will read the file meta information of a file.
     *
     * @param file Input file
     * @return the file meta information of the file
     * @throws java.lang.Exception
     */
    public FileMetaInfo readFMI(final File file) throws Exception {
        InputStream inp = new BufferedInputStream(new FileInputStream(file));

        try {
            Dataset ds = oFact.newDataset();
            FileFormat fileFormat;

            parser = pFact.newDcmParser(inp);
            fileFormat = parser.detectFileFormat();
            if (fileFormat == null) {
                throw new Exception("_readDataSet: WRONG FileFormat !!  parser.detectFileFormat() >" + null);
            }

            // The handler must be set before parsing, or parsed elements never reach ds.
            parser.setDcmHandler(ds.getDcmHandler());
            // Only the file meta information is parsed. The dataset body is left unread.
            parser.parseFileMetaInfo();

            return ds.getFileMetaInfo();
        } finally {
            if (inp != null) {
                try {
                    inp.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * This function will read an <B>InputStream</B> into a <b>Dataset</b>. The
     * second parameter indicates where to stop parsing.
     *
     * @param fis Input stream
     * @param stopTag Parse until this tag
     * @return the file in a Dataset
     * @throws java.lang.Exception
     */
    public Dataset readDataSet(final InputStream fis, final int stopTag) throws Exception {
        // The caller owns the stream. It is not closed here.
        return _readDataSet(fis, stopTag);
    }

    /**
     * This function will read an <B>InputStream</B> into a <b>Dataset</b>. The
     * second parameter indicates where to stop parsing.
     *
     * @param fis Input Stream
     * @param stopTag Parse until this tag
     * @return the file in a <b>Dataset</b>
     * @throws java.lang.Exception
     */
    private Dataset _readDataSet(final InputStream fis, final int stopTag) throws Exception {
        Dataset ds = null;
        FileFormat fileFormat;

        parser = pFact.newDcmParser(fis);
        // The detected format is passed to parseDcmFile. An unrecognised stream yields null and
        // ends the read with an exception.
        fileFormat = parser.detectFileFormat();
        if (fileFormat == null) {
            throw new Exception("_readDataSet: WRONG FileFormat !!  parser.detectFileFormat() >" + fileFormat);
        }

        ds = oFact.newDataset();
        // The new dataset receives every element up to stopTag.
        parser.setDcmHandler(ds.getDcmHandler());
        parser.parseDcmFile(fileFormat, stopTag);
        return ds;
    }

    /**
     * Returns the parser.
     *
     * @return org.dcm4che.data.DcmParser/
     */
    public DcmParser getParser() {
        // After readFMI this is the meta information parser, not a full dataset parser.
        return parser;
    }
}
