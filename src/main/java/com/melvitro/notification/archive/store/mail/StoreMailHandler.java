/*
 * Builds and sends notification mails after DICOM objects have been stored or forwarded. The
 * constructor registers the object as a listener on a StoreInfoHandler, resolves the sender and
 * receiver AE titles to display names and fixes the subject. When the handler later calls
 * doNotification, sendMails expands DCMTAG address entries and sends an HTML mail to one list and
 * a text mail to the other. Each body is built from template files whose xx_..._xx placeholders
 * are filled with patient, study and series values and with transfer statistics. HTML mails also
 * get a preview icon and a stretched background image per series, and files created for this are
 * deleted after each send.
 */
package com.melvitro.notification.archive.store.mail;

import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.xds.codes.mapping.ArchiveCodeMapper;
import com.lanbelor.xds.codes.mapping.CodeMap;
import com.lanbelor.xds.codes.mapping.GlobalCodeMapper;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;
import com.melvitro.notification.archive.store.StoreInfoHandler;
import com.melvitro.notification.archive.store.StoreInfoListener;
import com.melvitro.notification.archive.store.StoreSeriesInfo;
import com.melvitro.notification.archive.store.StoreStudyInfo;
import com.melvitro.notification.session.ejb.Attachment;
import com.melvitro.notification.session.ejb.MailSenderEJB;
import com.melvitro.token.session.IconCreator;
import com.melvitro.util.flreadwrite.FLCacheInstanceReader;
import com.melvitro.util.flreadwrite.FLCacheInstanceWriter;

import config.AeDataMap;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;

import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;

/**
 *
 * <p>Title: StoreMailHandler</p>
 * <p>Description: Sende mail nach Store von mehren Images oder Objekten</p>
 * <p>erzeugt automatisch eine HTML-Mail
 * <p>erzeugt automatisch ein Preview-Icon je Series
 */
public class StoreMailHandler implements StoreInfoListener {

    /**
     * Override directory for templates: getInput reads a template from here before falling back to
     * a classpath resource. The static block creates the directory once, when the class loads.
     */
    private static File mailEdit = new File("mailnotifier" + File.separatorChar + "mailEdit");

    static {
        // create directory if not exists
        mailEdit.mkdirs();
    }

    /**
     * AE title given to the constructor, replaced by its display name when the AeDataMap lookup
     * succeeds; it is inserted, escaped, into the header template.
     */
    private String sender;
    /**
     * Mail subject. sendMail replaces the xx_sty_..._xx placeholders in it and writes the result
     * back here, so the second send of a notification reuses the already filled subject.
     */
    private String dsc;
    private String sendTo;
    /**
     * Recipients of the HTML mail. Entries starting with DCMTAG. are replaced by mapped addresses
     * in sendMails, and the expanded array is stored back here.
     */
    private String[] emails = null;
    /**
     * Recipients of the text mail, expanded the same way as emails.
     */
    private String[] txtMails = null;
    /**
     * Selects the forwarded templates instead of the sended templates for the header block.
     */
    private boolean isForward = false;
    private ArchiveLogMessage log = null;
    /**
     * Files created while building an HTML body: series backgrounds and icons with the .flush
     * extension. It is cleared when createHtmlMail starts a template-based body, and its files are
     * deleted in the finally block of sendMail.
     */
    private ArrayList listDelImg = new ArrayList();

    /**
     * Edge length in pixels for preview icons; it is passed as both width and height to
     * IconCreator.
     */
    private int mailIconSize = 128;

    private StoreInfoHandler storeInfoHandler = null;

    /**
     * Base for portal links; the query parameters patientID, studyUID and navigateTo are appended
     * to it in createHtmlMail.
     */
    private String portalUrl = null;

    /**
     *
     * @param portalUrl String
     * @param dsc String
     * @param sender String
     * @param sendTo String
     * @param emails String[]
     * @param txtMails String[]
     * @param isForward boolean
     * @param mailIconSize int
     * @param storeInfoHandler StoreInfoHandler
     * @throws Exception
     */
    public StoreMailHandler(String portalUrl, String dsc, String sender, String sendTo, String[] emails, String[] txtMails, boolean isForward,
            int mailIconSize, StoreInfoHandler storeInfoHandler) throws Exception {

        this.portalUrl = portalUrl;
        this.mailIconSize = mailIconSize;
        this.storeInfoHandler = storeInfoHandler;
        // The log text uses the AE titles as passed in, before they are resolved to display names
        // further down.
        log = log = new ArchiveLogMessage(Action.STORE_MAIL_HANDLER, "Tiani-Spirit-Archive " + (isForward ? "(forward) " : "(C-Store) ") + "StoreMailHandler To = " + sendTo + " fr = " + sender, "Backend", "APP", "StoreMailHandler");
        // stl() can return null, so the property is set only when it exists.
        if(log.stl()!=null)log.stl().addProp("IgnoreDurationAlert", "true");
        // A VISUAPP_SESSION entry in the handler properties switches both the subject and the body
        // to the VisuApp variant.
        String visuApp_Session = (String) storeInfoHandler.props().get("VISUAPP_SESSION");
        if (visuApp_Session == null) {
            // Example: dsc "Images received" and patient name "Doe^John" give the subject "Images
            // received Doe,John".
            this.dsc = dsc + " " + getMailPatname(storeInfoHandler.getDs());
        } else {
            // Default subject. It is replaced by the mailSubject value of the VISUAPP_FORWARD code
            // map when the config directory exists and that map is found.
            this.dsc = "Tiani Spirit has published images for you";
            if(ArchiveCodeMapper.instance().getCfgDir().exists()){
                ArchiveCodeMapper.instance();
                CodeMap cm = ArchiveCodeMapper.getCodeMapper().getCodeMap("VISUAPP_FORWARD");
                if(cm!=null){
                    this.dsc = cm.getCIValue("mailSubject", this.dsc);
                }
            }

        }
        this.emails = emails;
        this.txtMails = txtMails;
        this.isForward = isForward;
        log.addInfo("StoreMailHandler.addStoreInfoListener ... ");
        // After this registration the handler calls doNotification on this object; until then
        // nothing triggers a send.
        storeInfoHandler.addStoreInfoListener(this);

        // A failed lookup is logged and the raw AE title is kept, so an unknown AE does not abort
        // construction.
        try {
            log.addInfo("old sender = " + sender + "    ... change sender to Displayname !!");
            sender = AeDataMap.getAeData(sender, false).getDisplayname();
        } catch (Exception eAET) {
            log.addError("Error: AeDataMap.getAeData(sender).getDisplayname() sender aet >" + sender, eAET);
        }
        try {
            log.addInfo("old sendTo = " + sendTo + "    ... change sendTo to Displayname !!");
            sendTo = AeDataMap.getAeData(sendTo, false).getDisplayname();
        } catch (Exception eAET) {
            log.addError("Error: AeDataMap.getAeData(sender).getDisplayname() sendTo aet >" + sendTo, eAET);
        }
        this.sender = sender;
        this.sendTo = sendTo;

        log.addInfo("sendTo = " + this.sendTo + " sender = " + this.sender);
        log.addInfo("isForward = " + this.isForward);
        log.addInfo("dsc = " + this.dsc);
        log.addInfo("emails = " + stringAtoString(emails));
        log.addInfo("txtMails = " + stringAtoString(txtMails));
    }

    /**
     * Turns the ^ component separators into commas. A missing name gives an empty string, so the
     * subject still builds.
     */
    private String getMailPatname(Dataset ds) {
        String name = ds.getString(org.dcm4che.dict.Tags.PatientName);
        if (name != null) {
            return name.replace('^', ',');
        }
        return "";
    }

    /**
     * Versenden einer Mail mit Informationen .... HTML-Mail
     */
    private void sendMails() {
        // Expansion waits until send time because it reads the study and series datasets the
        // handler has collected. Any failure is rethrown unchecked, so neither mail is sent.
        // Because the results are stored back into the fields, a second call finds no DCMTAG
        // entries left.
        try {
            emails = getMailViaDcmTag(emails);
            txtMails = getMailViaDcmTag(txtMails);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        // The HTML mail is sent first, then the text mail. A null or empty list skips only its own
        // mail.
        if (emails != null && emails.length > 0) {
            log.addInfo("send normal mails ....");
            sendMail(false, emails);
        } else {
            log.addInfo("normal emails empty ....");
        }
        if (txtMails != null && txtMails.length > 0) {
            log.addInfo("send txt mails ....");
            sendMail(true, txtMails);
        } else {
            log.addInfo("txtMails emails empty ....");
        }
        // The log lines collected for both sends are written out together here.
        log.log();
    }

    /**
     * send text or html mail
     * @param isTxtMails boolean
     * @param addr String[]
     */
    private void sendMail(boolean isTxtMails, String[] addr) {
        try {
            long start = System.currentTimeMillis();
            StringBuffer sb;
            ArrayList listAttach = new ArrayList();
            // The body is built before the subject placeholders are filled. This call also adds
            // per-series images to listAttach and temporary files to listDelImg.
            sb = createHtmlMail(listAttach, isTxtMails);
            // quoteReplacement keeps $ and \ in dataset values literal. A missing tag gives an
            // empty string, so the placeholder is simply removed.
            dsc = dsc.replaceAll("xx_sty_refphy_xx", Matcher.quoteReplacement(getString(0x00080090, storeInfoHandler.getDs())));
            dsc = dsc.replaceAll("xx_sty_date_xx", Matcher.quoteReplacement(getString(Tags.StudyDate, storeInfoHandler.getDs())));
            dsc = dsc.replaceAll("xx_sty_dsc_xx", Matcher.quoteReplacement(getString(Tags.StudyDescription, storeInfoHandler.getDs())));
            dsc = dsc.replaceAll("xx_sty_perfphy_xx", Matcher.quoteReplacement(getString(0x00081050, storeInfoHandler.getDs())));
            // A null body means no series had instances, so nothing is sent. The finally block
            // still deletes any files already created.
            if (sb == null) {
                log.addInfo("sendMail no img found return");
                return;
            }
            // The six fixed images from the mailnotifier directory are added only to HTML mails,
            // after the per-series attachments.
            if (!isTxtMails) {
                Attachment attach = new Attachment();
                attach.setFile(new File("mailnotifier" + File.separatorChar + "bg.jpg"));
                listAttach.add(attach);

                attach = new Attachment();
                attach.setFile(new File("mailnotifier" + File.separatorChar + "patient.gif"));
                listAttach.add(attach);

                attach = new Attachment();
                attach.setFile(new File("mailnotifier" + File.separatorChar + "study.gif"));
                listAttach.add(attach);

                attach = new Attachment();
                attach.setFile(new File("mailnotifier" + File.separatorChar + "series.gif"));
                listAttach.add(attach);

                attach = new Attachment();
                attach.setFile(new File("mailnotifier" + File.separatorChar + "bg_study.jpg"));
                listAttach.add(attach);

                attach = new Attachment();
                attach.setFile(new File("mailnotifier" + File.separatorChar + "bg_top.jpg"));
                listAttach.add(attach);
            }
            try {
                log.addInfo("sendHtmlMail emails = " + stringAtoString(addr));
                log.addInfo("sub = " + dsc);
                if(log.shouldLog(Level.FINEST))log.addFinest("html = " + sb.toString());
                // Send errors are logged and not rethrown, so the timing line and the file cleanup
                // still run.
                new MailSenderEJB().sendHtmlMail(addr, dsc, sb.toString(), (Attachment[]) listAttach.toArray(new Attachment[listAttach.size()]));
            } catch (Exception e) {
                log.addError("MailSenderEJB Error : ", e);
            }
            log.addInfo("StoreMailHandler send done in >" + (System.currentTimeMillis() - start));
        }
        finally{
            // cleanup attached files !!!
            for (int i = 0; i < listDelImg.size(); i++) {
                // A failed delete only produces a warning. The list is not emptied here; it is
                // cleared when the next template-based body is built.
                if (!((File) listDelImg.get(i)).delete()) {
                    log.addWarn("StoreMailHandler failed to delete attach " + ((File) listDelImg.get(i)).getAbsolutePath());
                }
            }
        }
    }

    /**
     * Concatenates every non-empty line without separators, so line breaks in a template are lost.
     * Read errors are logged, and whatever was read so far is returned, possibly an empty buffer.
     */
    private StringBuffer getBuffer(String name) {
        StringBuffer sb = new StringBuffer();
        InputStream in = getInput(name);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            try {
                String line = "";
                while (line != null) {
                    line = reader.readLine();
                    if (line != null && line.length() > 0) {
                        sb.append(line);
                    }
                }
            } catch (Exception e) {
                log.addError("getInput Error : getResourceAsStream : ", e);
            }
        } catch (Exception e) {
            log.addError("getInput Error : getResourceAsStream : " + name, e);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                log.addError("getInput Error .. InputStream close : " + name, e);
            }
        }
        return sb;
    }

    /**
     * Example: the name "img/root.html" is looked for as mailnotifier/mailEdit/img/root.html. If
     * that file is missing, its parent directory is created and the name is resolved as a resource
     * relative to this class's package, because it has no leading slash. The method returns null
     * when the resource is absent or an exception is logged.
     */
    private InputStream getInput(String name) {
        try {
            File f = new File(mailEdit, name);
            if(!f.exists()){
                // create directory ..
                f.getParentFile().mkdirs();
                return getClass().getResourceAsStream(name);
            }
            return new FileInputStream(f);
        } catch (Exception e) {
            log.addError("StoreMailHandler getInput Error", e);
        }
        return null;
    }

    /**
     * Pattern of two-digit day, abbreviated month name in the default locale and four-digit year.
     * The instance is shared by all calls on this handler.
     */
    private SimpleDateFormat date = new SimpleDateFormat("dd MMM yyyy");

    /**
     * Hours in 24-hour form and minutes, used for study and series times.
     */
    private SimpleDateFormat time = new SimpleDateFormat("HH:mm");

    /**
     * A missing or unparsable date gives an empty string, so the placeholder disappears instead of
     * failing.
     */
    private String getDate(int tag, Dataset dds) {
        Date da = dds.getDate(tag);
        if (da == null) {
            return "";
        }
        return date.format(da);
    }

    private String getTime(int tag, Dataset dds) {
        Date da = dds.getDate(tag);
        if (da == null) {
            return "";
        }
        return time.format(da);
    }

    /**
     * Converts a missing value into an empty string so that it can be passed directly to
     * replaceAll.
     */
    private String getString(int tag, Dataset dds) {
        String val = dds.getString(tag);
        if (val == null) {
            return "";
        }
        return val;
    }

    /**
     * HTML-kodierter Text als Ersetzung fuer replaceAll
     * @param val String
     * @return String
     */
    private static String html(String val) {
        // Escapes the five HTML-special characters and then quotes the result for use as a
        // replaceAll replacement. Example: "A&B $1" becomes "A&amp;B \$1", which replaceAll
        // inserts as "A&amp;B $1".
        StringBuffer sb = new StringBuffer(val.length());
        for (int i = 0; i < val.length(); i++) {
            char c = val.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return Matcher.quoteReplacement(sb.toString());
    }


    /**
     * preview icon im html code ...
     * @return StringBuffer
     */
    private StringBuffer createHtmlMail(ArrayList listAttach, boolean isTxtMails) {
        String visuAppMail = "";
        String visuApp_Session = (String) storeInfoHandler.props().get("VISUAPP_SESSION");

        // A VisuApp session bypasses the templates and the icons, and it leaves listAttach and
        // listDelImg untouched.
        if (visuApp_Session != null) {
            return createVisuAppMail(visuApp_Session);
        }

        listDelImg.clear();
        // Text mails use the _txt variant of each template, for example img/root_txt.html.
        String root = getBuffer("img/root" + (isTxtMails ? "_txt" : "") + ".html").toString();
        String header = "";
        if (isForward) {
            header = getBuffer("img/forwarded" + (isTxtMails ? "_txt" : "") + ".html").toString();
        } else {
            header = getBuffer("img/sended" + (isTxtMails ? "_txt" : "") + ".html").toString();
        }
        header = header.replaceAll("xx_sendTo_xx", html(sendTo));
        header = header.replaceAll("xx_sender_xx", html(sender));

        // The header already contains escaped values, so it is only quoted before insertion.
        root = root.replaceAll("xx_storedOrForwarded_xx", Matcher.quoteReplacement(header));

        root = root.replaceAll("xx_pat_name_xx", html(getMailPatname(storeInfoHandler.getDs())));
        root = root.replaceAll("xx_pat_date", html(getDate(Tags.PatientBirthDate, storeInfoHandler.getDs())));
        root = root.replaceAll("xx_pat_sex", html(getString(Tags.PatientSex, storeInfoHandler.getDs())));
        // Patient-level link. trim removes leading and trailing whitespace from the assembled URL.
        String url = portalUrl+"?patientID="+storeInfoHandler.getPatientId()+"&navigateTo=ReportList";
        url = url.trim();

        root = root.replaceAll("xx_portal_pat_link_xx", html(url));

        Hashtable mapStyInfo = storeInfoHandler.getMapStyInfo();

        // Hashtable key order is unspecified, so the order of studies in the mail follows the
        // table and not the order of storage.
        Iterator it = mapStyInfo.keySet().iterator();
        String study = getBuffer("img/study" + (isTxtMails ? "_txt" : "") + ".html").toString();
        StringBuffer allStudy = new StringBuffer();

        // Every study starts from a fresh copy of the same template text, because sty is a new
        // String on each pass.
        StringBuffer studySb = new StringBuffer(study);
        boolean imgFound = false;

        int instanceCount = 0;

        while (it.hasNext()) {
            StoreStudyInfo storeMailStudyInfo = (StoreStudyInfo) mapStyInfo.get(it.next().toString());
            Hashtable mapSer = storeMailStudyInfo.getMapSerInfo();

            String sty = studySb.toString();

            sty = sty.replaceAll("xx_sty_date_xx", html(getDate(Tags.StudyDate, storeMailStudyInfo.getDs())));
            sty = sty.replaceAll("xx_sty_time_xx", html(getTime(0x00080030, storeMailStudyInfo.getDs())));
            sty = sty.replaceAll("xx_sty_dsc_xx", html(getString(Tags.StudyDescription, storeMailStudyInfo.getDs())));
            sty = sty.replaceAll("xx_sty_perfphy_xx", html(getString(0x00081050, storeMailStudyInfo.getDs())));
            sty = sty.replaceAll("xx_sty_refphy_xx", html(getString(0x00080090, storeMailStudyInfo.getDs())));
            // From here on url holds the study link, and each series block of this study reuses
            // it.
            url = portalUrl+"?patientID="+storeInfoHandler.getPatientId()+"&studyUID="+getString(Tags.StudyInstanceUID, storeMailStudyInfo.getDs())+"&navigateTo=DicomViewer";
            url = url.trim();

            sty = sty.replaceAll("xx_portal_sty_link_xx", html(url));
            Iterator ite = mapSer.keySet().iterator();
            String series = getBuffer("img/series" + (isTxtMails ? "_txt" : "") + ".html").toString();

            StringBuffer allSeries = new StringBuffer();

            StringBuffer seriesSb = new StringBuffer(series);
            while (ite.hasNext()) {

                StoreSeriesInfo storeMailSeriesInfo = (StoreSeriesInfo) mapSer.get(ite.next().toString());
                String s = seriesSb.toString();
                // Series without instances add nothing to the body, the count or imgFound.
                if (storeMailSeriesInfo.getInstCnt() == 0) {
                    continue;
                }
                imgFound = true;
                // The sum of all counted series later fills xx_InstanceCount_xx in the root
                // template.
                instanceCount += storeMailSeriesInfo.getInstCnt();
                s = s.replaceAll("xx_instance_cnt_xx", storeMailSeriesInfo.getInstCnt() + "");
                s = s.replaceAll("xx_ser_date_xx", html(getDate(Tags.SeriesDate, storeMailSeriesInfo.getDs())));
                s = s.replaceAll("xx_ser_time_xx", html(getTime(0x00080031, storeMailSeriesInfo.getDs())));
                s = s.replaceAll("xx_modality_xx", html(getString(0x00080060, storeMailSeriesInfo.getDs())));
                s = s.replaceAll("xx_BodyPartExamined_xx", html(getString(0x00180015, storeMailSeriesInfo.getDs())));
                s = s.replaceAll("xx_SeriesDescription_xx", html(getString(Tags.SeriesDescription, storeMailSeriesInfo.getDs())));
                s = s.replaceAll("xx_portal_sty_link_xx", html(url));

                try {
                    // Icons are built only for HTML mails; text mails keep the icon placeholder
                    // unfilled.
                    if(!isTxtMails){
                        log.addInfo("getIconPath ... serPath : " + storeMailSeriesInfo.getPath() + " instance = " + storeMailSeriesInfo.getFirstInstance()+""+" size = "+mailIconSize);
                        final ArrayList myAttach = new ArrayList();
                        final StoreSeriesInfo myStoreMailSeriesInfo = storeMailSeriesInfo;
                        // The anonymous reader needs final copies of the series, its template text
                        // and an attachment list of its own.
                        final String sIntern = new String(s);

                        FLCacheInstanceReader reader = new FLCacheInstanceReader() {
                            // Called through syncForRead with the series' first instance file. It
                            // creates the icon and a background image, attaches both and returns
                            // the series block with file names filled in.
                            public String read(File f) throws Exception {

                                File iconFile = new IconCreator().createIcon(myStoreMailSeriesInfo.getPath(), mailIconSize, mailIconSize, f.getName(), 0, false);

                                if (iconFile.exists()) {
                                    BufferedImage img = ImageIO.read(iconFile);
                                    // Example: an icon 128 pixels high gives a background scaled
                                    // to 140 pixels high, with the original width kept.
                                    int h = img.getHeight() + 12;
                                    BufferedImage imgSerBack = ImageIO.read(new File("mailnotifier" + File.separatorChar + "bg_series.jpg"));
                                    // Copying the background into a TYPE_INT_RGB image gives
                                    // scaleImg a source of the same type as its RGB target.
                                    BufferedImage imgTmp = new BufferedImage(imgSerBack.getWidth(), imgSerBack.getHeight(), BufferedImage.TYPE_INT_RGB);
                                    imgTmp.setData(imgSerBack.getData());
                                    imgSerBack = scaleImg(h, imgTmp);
                                    // The name is "bg" plus the icon name, so each series gets its
                                    // own background file. That file is queued for deletion after
                                    // sending.
                                    File file = new File("mailnotifier" + File.separatorChar + "bg" + iconFile.getName());
                                    ImageIO.write(imgSerBack, "jpg", file);
                                    com.melvitro.notification.session.ejb.Attachment attach = new com.melvitro.notification.session.ejb.Attachment();
                                    attach.setFile(file);
                                    //add thumb back image
                                    listDelImg.add(file);
                                    myAttach.add(attach);

                                    attach = new com.melvitro.notification.session.ejb.Attachment();

                                    String myS = sIntern.replaceAll("xx_icon.jpg_xx", html(iconFile.getName()));

                                    // icons created with the flusher extension .flush are deleted after sending
                                    if(iconFile.getName().endsWith(".flush")){
                                        log.addInfo("Found file with flusher ext :.flush, create icon with flusher.ext :"+iconFile.getAbsolutePath());
                                        listDelImg.add(iconFile);
                                    }

                                    attach.setFile(iconFile);

                                    myAttach.add(attach);
                                    // The fixed background name in the template is replaced by the
                                    // generated file, so each series block points to its own
                                    // stretched image.
                                    myS = myS.replaceAll("bg_series.jpg", html(file.getName()));

                                    return myS;
                                }
                                // Without an icon file the placeholder becomes ImgNotFound and no
                                // attachment is added.
                                return sIntern.replaceAll("xx_icon.jpg_xx", "ImgNotFound");
                            }
                        };

                        // The string returned by the reader becomes the series block.
                        s = (String) FLCacheInstanceWriter.syncForRead(reader,
                                myStoreMailSeriesInfo.getPath(),
                                myStoreMailSeriesInfo.getFirstInstance(),
                                storeMailSeriesInfo.getFileLocationHolderId());

                        // Attachments are taken over only after the reader returns. If it throws,
                        // the error is logged and s keeps its unfilled icon placeholders.
                        listAttach.addAll(myAttach);
                    }

                } catch (Exception e) {
                    log.addError("getIconPath Error : ", e);
                }
                allSeries.append(s);
            }
            // The series blocks contain already escaped text, so they are only quoted before
            // insertion.
            sty = sty.replaceAll("xx_series_xx", Matcher.quoteReplacement(allSeries.toString()));
            allStudy.append(sty);
        }
        if (!imgFound) {
            return null;
        }
        double mbSize = 0;
        double streamMbSize = 0;
        double sndTime = 0;
        double totTimeSec = 0;
        // Converts bytes to MiB. Example: 52428800 bytes gives 50.0.
        mbSize = ((double) (storeInfoHandler.getTotSize()) / 1024 / 1024);
        streamMbSize = ((double) (storeInfoHandler.getStreamSize()) / 1024 / 1024);
        sndTime = ((double) storeInfoHandler.getImgSendTime());
        // Elapsed seconds from the start of the transfer to the last activity. Example: start at
        // 1000 ms and last touch at 13500 ms give 12.5.
        totTimeSec = ((double) storeInfoHandler.getLastTouched() - storeInfoHandler.getStartTime()) / 1000d;
        // The dates use Date.toString format, not the date and time formats defined above.
        root = root.replaceAll("xx_StartTransfer_xx", new Date(storeInfoHandler.getStartTime()) + "");
        root = root.replaceAll("xx_EndTransfer_xx", new Date(storeInfoHandler.getLastTouched()) + "");
        root = root.replaceAll("xx_SendMail_xx", new Date(storeInfoHandler.getNotifyTime()) + "");

        root = root.replaceAll("xx_InstanceCount_xx", instanceCount + "");
        // sndTime is in milliseconds, so each rate is MiB divided by seconds. Example: 50 MiB in
        // 12.5 s gives 4.0. With zero time the double division yields Infinity or NaN, and cut
        // passes that text through unchanged.
        root = root.replaceAll("xx_InOuttimesec_xx", cut((sndTime / 1000) + ""));
        root = root.replaceAll("xx_TotTimesec_xx", cut(totTimeSec + ""));
        root = root.replaceAll("xx_Sizemb_xx", cut(mbSize + ""));
        root = root.replaceAll("xx_In-outmbsec_xx", cut((streamMbSize / (sndTime / 1000)) + ""));
        root = root.replaceAll("xx_Totmbsec_xx", cut((mbSize / (totTimeSec)) + ""));

        root = root.replaceAll("xx_study_xx", Matcher.quoteReplacement(allStudy.toString()));

        try {
            // The finished body is written to mailpreview.html in the working directory and
            // overwritten on every build. Write failures only print a stack trace.
            FileSystemUtil.writeBytesToFile(new File("mailpreview.html"), root.getBytes());
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return new StringBuffer(root);
    }

    /**
     * Mail fuer VisuApp
     * @param visuAppSession String
     * @return StringBuffer
     */
    private StringBuffer createVisuAppMail(String visuAppSession) {

        // Unlike the HTML path, every series sets imgFound and adds its count, including series
        // with zero instances.
        Hashtable mapStyInfo = storeInfoHandler.getMapStyInfo();

        Iterator it = mapStyInfo.keySet().iterator();
        boolean imgFound = false;

        int instanceCount = 0;

        while (it.hasNext()) {
            StoreStudyInfo storeMailStudyInfo = (StoreStudyInfo) mapStyInfo.get(it.next().toString());
            Hashtable mapSer = storeMailStudyInfo.getMapSerInfo();
            Iterator ite = mapSer.keySet().iterator();
            while (ite.hasNext()) {
                StoreSeriesInfo storeMailSeriesInfo = (StoreSeriesInfo) mapSer.get(ite.next().toString());
                imgFound = true;
                instanceCount += storeMailSeriesInfo.getInstCnt();
            }
        }

        if (!imgFound) {
            return null;
        }
        // The VA templates are always text variants, whatever list the mail is for, so both lists
        // receive the same body.
        String root = getBuffer("img/root_txt_VA.html").toString();
        String header = "";
        if (isForward) {
            header = getBuffer("img/forwarded_txt_VA.html").toString();
        } else {
            header = getBuffer("img/sended_txt_VA.html").toString();
        }
        header = header.replaceAll("xx_sendTo_xx", html(sendTo));
        header = header.replaceAll("xx_sender_xx", html(sender));

        root = root.replaceAll("xx_storedOrForwarded_xx", Matcher.quoteReplacement(header));

        double mbSize = 0;
        double streamMbSize = 0;
        double sndTime = 0;
        double totTimeSec = 0;
        mbSize = ((double) (storeInfoHandler.getTotSize()) / 1024 / 1024);
        streamMbSize = ((double) (storeInfoHandler.getStreamSize()) / 1024 / 1024);
        sndTime = ((double) storeInfoHandler.getImgSendTime());
        // The same statistics as in createHtmlMail, computed the same way.
        totTimeSec = ((double) storeInfoHandler.getLastTouched() - storeInfoHandler.getStartTime()) / 1000;
        root = root.replaceAll("xx_StartTransfer_xx", new Date(storeInfoHandler.getStartTime()) + "");
        root = root.replaceAll("xx_EndTransfer_xx", new Date(storeInfoHandler.getLastTouched()) + "");
        root = root.replaceAll("xx_SendMail_xx", new Date(storeInfoHandler.getNotifyTime()) + "");

        root = root.replaceAll("xx_InstanceCount_xx", instanceCount + "");
        root = root.replaceAll("xx_InOuttimesec_xx", cut((sndTime / 1000) + ""));
        root = root.replaceAll("xx_TotTimesec_xx", cut(totTimeSec + ""));
        root = root.replaceAll("xx_Sizemb_xx", cut(mbSize + ""));
        root = root.replaceAll("xx_In-outmbsec_xx", cut((streamMbSize / (sndTime / 1000)) + ""));
        root = root.replaceAll("xx_Totmbsec_xx", cut((mbSize / (totTimeSec)) + ""));

        // The session value is inserted without quoteReplacement, so $ or \ in it are read as
        // replacement syntax.
        root = root.replaceAll("xx_visuAppSession_xx", visuAppSession);

        return new StringBuffer(root);
    }

    /**
     * Truncates, without rounding, to at most two decimals. Examples: "3.14159" becomes "3.14",
     * "2.5" stays "2.5", and "12" stays "12".
     */
    private String cut(String val) {
        if (val.indexOf(".") != -1) {
            val = val.substring(0, (val.length() > (val.indexOf(".") + 3) ? (val.indexOf(".") + 3) : val.length()));
        }
        return val;
    }

    public String getSender() {
        return sender;
    }

    /**
     * @param newH int
     * @param srcBuffer BufferedImage
     * @return BufferedImage
     */
    private final BufferedImage scaleImg(int newH, BufferedImage srcBuffer) {
        // Create a transform which keeps the width and scales the height to newH
        AffineTransformOp affineOp = new AffineTransformOp(
                AffineTransform.getScaleInstance(1D, newH / (double) srcBuffer.getHeight()),
                AffineTransformOp.TYPE_BILINEAR
                );
        // The target keeps the source width and gets newH rows with bilinear interpolation.
        // Example: a source height of 100 and newH 140 give a vertical scale of 1.4.
        return affineOp.filter(srcBuffer,
                new BufferedImage(srcBuffer.getWidth(), newH, BufferedImage.TYPE_INT_RGB));
    }

    /**
     * Joins the elements for log output and puts a comma after each one, the last included.
     * Example: {"a","b"} gives "a,b,", and null gives "null".
     */
    public String stringAtoString(String[] args) {
        if (args == null) {
            return "null";
        }
        String s = "";
        for (int i = 0; i < args.length; i++) {
            s += args[i] + ",";
        }
        return s;
    }

    /**
     *
     * @param mailHandler StoreInfoHandler
     * @param log ArchiveLogMessage
     */
    public void beforeNotification(StoreInfoHandler mailHandler, ArchiveLogMessage log) {
        log.addInfo("StoreMailHandler.StoreInfoHandler.beforeNotification ... nothing to do ...");
    }

    /**
     *
     * @param mailHandler StoreInfoHandler
     * @param log ArchiveLogMessage
     */
    public void doNotification(StoreInfoHandler mailHandler, ArchiveLogMessage log) {
        // This is the only trigger for sending. The parameters are ignored, and the handler given
        // to the constructor supplies all the data.
        sendMails();
    }

    /**
     *
     * @param mailHandler StoreInfoHandler
     * @param log ArchiveLogMessage
     */
    public void startNotification(StoreInfoHandler mailHandler, ArchiveLogMessage log) {
    }

    /**
     * Instances are not tracked here; the mail reads the handler's study and series maps at send
     * time.
     */
    public void addInstance(Dataset ds){

    }

    //----------- dynamic mail delivery -------------------------------------------------------------------------

    private String[] getMailViaDcmTag(String[] mail) throws Exception{

        // A null list stays null, so sendMails skips that mail.
        if(mail==null){
            return null;
        }

        ArrayList newMails = new ArrayList();

        for (int i = 0; i < mail.length; i++) {
            String m = mail[i];
            // Examples: "DCMTAG.SERIES.Modality" maps the Modality value of each series,
            // "DCMTAG.StudyDescription" maps at study level, and a plain address is copied
            // unchanged. replace removes every occurrence of the prefix, not only the leading one.
            if(m.startsWith("DCMTAG.")){
                log.addFinest("found :"+m);
                m = m.replace("DCMTAG.", "");
                if(m.startsWith("STUDY.")){
                    getMails(newMails, "STUDY", m.replace("STUDY.", ""));
                }else if(m.startsWith("SERIES.")){
                    getMails(newMails, "SERIES", m.replace("SERIES.", ""));
                }
                else{
                    // default : study
                    getMails(newMails, "STUDY", m);
                }

            }else{
                // Plain entries keep their input order, and mapped addresses are inserted where
                // their DCMTAG entry stood. Duplicate plain entries are not removed.
                newMails.add(m);
            }
        }
        return (String[])newMails.toArray(new String[newMails.size()]);
    }

    /**
     * At STUDY level each study dataset is looked up once. At SERIES level every series of every
     * study is looked up. Any other level string adds nothing.
     */
    private void getMails(ArrayList mails, String level, String tag)throws Exception{
        log.addFinest("getMails :"+level+", tag :"+tag);
        Hashtable mapStyInfo = storeInfoHandler.getMapStyInfo();
        Iterator it = mapStyInfo.keySet().iterator();
        while (it.hasNext()) {
            StoreStudyInfo storeMailStudyInfo = (StoreStudyInfo) mapStyInfo.get(it.next().toString());
            if(level.equals("STUDY")){
                addMailAdr(mails, level, tag, storeMailStudyInfo.getDs());
            }
            Hashtable mapSer = storeMailStudyInfo.getMapSerInfo();
            Iterator ite = mapSer.keySet().iterator();
            while (ite.hasNext()) {
                StoreSeriesInfo storeMailSeriesInfo = (StoreSeriesInfo) mapSer.get(ite.next().toString());
                if(level.equals("SERIES")){
                    addMailAdr(mails, level, tag, storeMailSeriesInfo.getDs());
                }
            }
        }
    }

    private void addMailAdr(ArrayList mails, String level, String tag, Dataset ds)throws Exception{
        log.addFinest("addMailAdr :"+level+", tag :"+tag);
        GlobalCodeMapper.instance();
        CodeMap cm = GlobalCodeMapper.getCodeMapper().getCodeMap("DicomTag2MailAddress");
        if(cm != null){
            // Tags.forName turns the keyword after the prefix into a tag number, and the dataset
            // value for that tag is the key in the DicomTag2MailAddress map.
            String val = getString(Tags.forName(tag), ds);
            if(val != null){
                String mail = cm.getCIValue(val, null);
                if(mail != null){
                    // The mapped value may list several addresses separated by commas. Each
                    // address is added once, but whitespace is not trimmed, so "a, b" yields " b".
                    String[] mm = mail.split(",");
                    for (int i = 0; i < mm.length; i++) {
                        if(!mails.contains(mm[i])){
                            log.addInfo("add mapped mail address '"+mm[i]+"' from tag :"+tag+", value :"+val);
                            mails.add(mm[i]);
                        }
                    }
                }
                else{
                    // An unmapped value only produces a warning, and the expansion continues with
                    // the next dataset.
                    log.addWarn("no codeItem found for value '"+val+"' in DicomTag2MailAddress mapping - unable to map dicom tag to mail address");
                }
            }
            else{
                log.addWarn("no value found for tag '"+tag+"' - unable to map dicom tag to mail address");
            }
        }
        else{
            log.addWarn("GlobalCodemap 'DicomTag2MailAddress' not found - unable to map dicom tag to mail address");
        }
    }

    public static void main(String[] args) {
        System.out.println(URLEncoder.encode("http://locahlost:8008/GehScheissen?halle=123"));
    }
}
