/*
 * Builds an XML report on the forward queue by reading entries through a DTO filter and grouping
 * them by forward group and by type, status and error flag. The counts are written as FQReport,
 * FQGr, FQRow and Error elements under an element the caller supplies. The public doReport opens a
 * connection, runs either an unconditional report or a limited run, and releases the connection in
 * a finally block. In the limited run, checkForErrorReport first asks isLimitReached whether any
 * active group's inspected entry carries an error or a retry, and builds the report only then. The
 * configuration object supplies the query criteria and the warning and retry thresholds written
 * into the report.
 */
package com.melvitro.notification.archive.systemreport.checks;

import com.lanbelor.xds.codes.mapping.ArchiveCodeMapper;
import com.lanbelor.xds.codes.mapping.CodeMap;
import com.melvitro.archive.config.ArchiveSharedDeviceCfg;
import com.melvitro.archive.config.systemreport.ReportFQCheckCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.cfg.ConfigProps;
import com.melvitro.cfg.db.MySqlSpecializer;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.base.connect.DtoSqlFetcher;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;
import com.melvitro.dto.filter.FilterGroup;
import com.melvitro.dto.filter.FilterValue;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;
import com.melvitro.notification.archive.systemreport.SystemReportManag;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlReportFQCheck
{
    /**
     * Source of the filter criteria (group, called, calling, destination), of the warning count
     * used as the percentage base and as an off switch, and of the retry limit that marks Error
     * elements as ignored.
     */
    private ReportFQCheckCfg cfg = null;
    private SystemReportManag systemReportManag;
    private ArchiveLogMessage log;
    private int cnt = 0;

    public XmlReportFQCheck(ReportFQCheckCfg cfg, SystemReportManag systemReportManag, ArchiveLogMessage log, int cnt)
    {
        this.cnt = cnt;
        this.cfg = cfg;
        this.log = log;
        this.systemReportManag = systemReportManag;
    }

    /**
     * Without isLimit the report is always built and true is returned; with isLimit the result
     * comes from checkForErrorReport.
     */
    public boolean doReport(Document doc, Element elem, boolean isLimit) throws Exception
    {
        log.addInfo("XmlReportFQCheck do report isLimit: " + isLimit);

        DtoConnect connect = new DtoConnect();
        connect.create(2);
        try
        {
            if (isLimit) return checkForErrorReport(connect, doc, elem, isLimit);
            doReport(connect, doc, elem, isLimit);
            return true;
        } finally
        {
            // Runs in finally so the connection is released even when a query or an XML step
            // throws.
            connect.remove();
        }
    }

    private boolean checkForErrorReport(DtoConnect connect, Document doc, Element elem, boolean isLimit) throws Exception
    {
        // A warn count of Integer.MAX_VALUE switches the limited report off entirely, before any
        // database query runs.
        if (cfg.getWarnCnt() == Integer.MAX_VALUE) return false;
        log.addInfo("XmlReportFQCheck checkForErrorReport isLimit: " + isLimit);
        if (isLimit)
        {
            // The full report is built only when some active group shows an error; otherwise
            // nothing is appended and false is returned.
            if (!isLimitReached(connect, log))
            {
                log.addInfo("XmlReportFQCheck isLimitReached returned false ");
                return false;
            }
        }

        return doReport(connect, doc, elem, isLimit);

    }

    /*
     * anything found ?
     */
    private boolean isLimitReached(DtoConnect connect, ArchiveLogMessage log) throws Exception
    {
        // Runs one distinct query for the forward groups that have active entries, then one
        // single-row query per group. It returns true at the first group whose selected entry has
        // a last error or a retry above zero. Groups switched off by isGroupActive are skipped,
        // and if no group qualifies the result is false.
        log.addInfo("XmlReportFQCheck - isLimitReached - start to check for FQ");
        long start = System.currentTimeMillis();
        long all = start;
        ForwardDtoHandle handle = new ForwardDtoHandle();
        Filter f = new Filter();
        f.setOutPutListener(log);
        handle.setOutPutListener(log);
        FilterElement fe = f.createFetchResultAndRelation(handle);
        fe.setDistinctField(ForwardDto.FORWARD_GROUP);
        fe.createOrderBy(ForwardDto.FORWARD_GROUP, true);
        FilterValue fv = new FilterValue(ForwardDto.ACTIVE, "=", new Integer(1));
        FilterGroup fg = fe.createORFilterGroup(fv);
        // With the local host name option set, this query and the per-group queries only see
        // entries created on this node.
        if (ArchiveSharedDeviceCfg.getInstance().isForwardManagerUseLocalHostName())
        {
            FilterValue ffv = new FilterValue(ForwardDto.CREATION_NODE, "=", InetAddress.getLocalHost().getHostName());
            fg.setANDValue(ffv);
        }

        connect.create(1);
        ArrayList<ForwardDto> list = new DtoSqlFetcher(connect, f).all();
        log.addInfo("XmlReportFQCheck - isLimitReached get distinct results :" + list.size() + " in :" + (System.currentTimeMillis() - start));
        boolean hasBlockingError = false;
        for (int i = 0; i < list.size(); i++)
        {
            String group = list.get(i).getForwardGroup();
            if (!isGroupActive(group))
            {
                log.addInfo("XmlReportFQCheck - isLimitReached done for GROUP :" + group + " - group is NOT ACTIVE - ignore group for limit check");
                continue;
            }
            start = System.currentTimeMillis();
            handle = new ForwardDtoHandle();
            handle.addToTmpReturnFields(ForwardDto.RETRY);
            handle.addToTmpReturnFields(ForwardDto.LAST_ERR);
            f = new Filter();
            // Fetch and JDBC row caps of one, combined with the creation-time order, mean only the
            // first entry of the group in that order is inspected.
            f.setFetchDTORows(1);
            f.setStopJdbcRow(1);
            f.setOutPutListener(log);
            handle.setOutPutListener(log);
            fe = f.createFetchResultAndRelation(handle);
            fe.createOrderBy(ForwardDto.CREATION_DATE_TIME, true);
            FilterValue fv1 = new FilterValue(ForwardDto.FORWARD_GROUP, "=", group);
            fg = fe.createANDFilterGroup(fv1);
            fg.setANDValue(new FilterValue(ForwardDto.ACTIVE, "=", new Integer(1)));
            if (ArchiveSharedDeviceCfg.getInstance().isForwardManagerUseLocalHostName())
            {
                FilterValue ffv = new FilterValue(ForwardDto.CREATION_NODE, "=", InetAddress.getLocalHost().getHostName());
                fg.setANDValue(ffv);
            }

            // On MySQL the row cap is also put into the SQL itself by appending LIMIT 1 to the
            // generated statement and passing the result to setExtSql.
            if ((ConfigProps.specialize(f.getDataSourceCfg()) instanceof MySqlSpecializer))
            {
                log.fine("found MySqlSpecializer - use LIMIT ......");
                f.setExtSql(f.createSQLString() + " LIMIT 1");
            }
            connect.create(1);
            ArrayList<ForwardDto> listGr = new DtoSqlFetcher(connect, f).all();
            if (listGr.size() > 0)
            {
                // An entry counts as an error if it has any last error text or has been retried at
                // least once; one such group is enough to end the check.
                if (listGr.get(0).getLastErr() != null || listGr.get(0).getRetry().intValue() > 0)
                {
                    log.addInfo("XmlReportFQCheck - isLimitReached done for GROUP :" + group + " - result TRUE - entry found and is ERROR - done in :" + (System.currentTimeMillis() - start));
                    // it's error - do send
                    return true;
                }
                log.addInfo("XmlReportFQCheck - isLimitReached done for GROUP :" + group + " - result FALSE - entry found but NO ERROR - done in :" + (System.currentTimeMillis() - start));

            } else
            {
                log.addInfo("XmlReportFQCheck - isLimitReached done for GROUP :" + group + " - result FALSE - no entries found - done in :" + (System.currentTimeMillis() - start));
            }
        }
        log.addInfo("XmlReportFQCheck - isLimitReached check done in :" + (System.currentTimeMillis() - all));
        return hasBlockingError;
    }

    /**
     * Fetches every queue entry matching the configured criteria, up to ten million JDBC rows, and
     * buckets them per group and per buildId key into FQInfo objects. It then renders the buckets
     * and derives the report's count, percentage and limitReached attributes.
     */
    private boolean doReport(DtoConnect connect, Document doc, Element elem, boolean isLimit) throws Exception
    {
        long start = System.currentTimeMillis();
        long all = System.currentTimeMillis();
        ForwardDtoHandle handle = new ForwardDtoHandle();
        Filter f = new Filter();


        FilterElement fm = f.createFetchResultAndRelation(handle);
        // Row order does not matter here because the rows are regrouped in hash maps.
        fm.setAvoidAutoOrderBy(true);

        f.setStopJdbcRow(10000000);
        // These columns feed buildId, the FQInfo counters and the FQRow attributes.
        handle.addToTmpReturnFields(ForwardDto.ORDER_STATUS);
        handle.addToTmpReturnFields(ForwardDto.FORWARD_TYPE);
        handle.addToTmpReturnFields(ForwardDto.FORWARD_GROUP);
        handle.addToTmpReturnFields(ForwardDto.LAST_ERR);
        handle.addToTmpReturnFields(ForwardDto.RETRY);
        handle.addToTmpReturnFields(ForwardDto.INST_CNT);
        FilterGroup fg = null;
        // fg stays null here; addFilterValue reassigns only its own parameter, so each configured
        // criterion creates its own AND group on fm.
        addFilter(fm, fg);

        DtoSqlFetcher fetcher = new DtoSqlFetcher(connect, f);
        log.addInfo("XmlReportFQCheck doReport execute SQL -  done in :" + (System.currentTimeMillis() - start));

        Element elemFqReport = doc.createElement("FQReport");
        Element elemFqReportSettings = doc.createElement("FQReportSettings");
        elemFqReportSettings.setAttribute("fqReportName", cfg.getReportName());
        elemFqReportSettings.setAttribute("warnCnt", cfg.getWarnCnt() + "");
        elemFqReportSettings.setAttribute("called", cfg.getCalled());
        elemFqReportSettings.setAttribute("calling", cfg.getCalling());
        elemFqReportSettings.setAttribute("dst", cfg.getDst());
        elemFqReportSettings.setAttribute("group", cfg.getGr());
        elemFqReportSettings.setAttribute("maxRetry", cfg.getFqMaxRetry()+"");
        elemFqReport.appendChild(elemFqReportSettings);
        ForwardDto dto;
        // Two-level map from forward group to a map from buildId key to FQInfo, so each distinct
        // combination of group, type, status and error flag becomes one FQRow.
        HashMap mapCont = new HashMap<>();
        start = System.currentTimeMillis();
        int cnt = 0;
        boolean hasError = true;
        while ((dto = (ForwardDto) fetcher.next()) != null)
        {
            cnt++;
            HashMap grMap = (HashMap) mapCont.get(dto.getForwardGroup());
            if (grMap == null)
            {
                grMap = new HashMap<>();
                mapCont.put(dto.getForwardGroup(), grMap);
            }

            String id = buildId(dto);
            FQInfo info = (FQInfo) grMap.get(id);
            if (info == null)
            {
                info = new FQInfo(doc);
                grMap.put(id, info);
            }
            boolean isIgnored = info.addDto(dto);
            if (!isIgnored)
            {
                hasError = true;
            }

            // Progress is logged every 50,000 rows, e.g. at rows 50,000 and 100,000 of a
            // 120,000-row queue.
            if (cnt % 50000 == 0)
            {
                log.addInfo("XmlReportLOGCheck doReport fetcher next E-N-D in '" + (System.currentTimeMillis() - all) + "' for count '" + cnt + "' - total read stream :" + (System.currentTimeMillis() - start));
            }
        }
        log.addInfo("XmlReportLOGCheck all FQ entries fetched and sorted in :" + (System.currentTimeMillis() - all) + ", count rows :" + cnt);
        start = System.currentTimeMillis();

        // Share of the warning count, cut to two decimals by string truncation. For example, 7
        // rows with warnCnt 30 gives 23.333333333333332, which becomes "23.33". 5 rows with
        // warnCnt 10 gives "50.0", which is shorter than the cut and stays. A warnCnt of 0 gives
        // Infinity or NaN, which have no dot and stay unchanged.
        double p = (cnt * 100d) / (((double) cfg.getWarnCnt()));
        String val = p + "";
        if (val.indexOf(".") != -1)
        {
            val = val.substring(0, val.length() > val.indexOf(".") + 3 ? val.indexOf(".") + 3 : val.length());
        }
        elemFqReport.setAttribute("fqReportNr", cnt + "");
        elemFqReport.setAttribute("actCnt", cnt + "");
        elemFqReport.setAttribute("procUsed", val + "%");
        addToXml(mapCont, doc, elemFqReport);

        // errCnt and ignored are read back from the attributes addToXml has just set, so this must
        // follow addToXml or the lookup finds no attribute and fails.
        int errCnt = Integer.parseInt(elemFqReport.getAttributes().getNamedItem("errCnt").getNodeValue());
        int ignored = Integer.parseInt(elemFqReport.getAttributes().getNamedItem("ignored").getNodeValue());
        // 0 means no errors, 1 means only inactive error entries, and 2 means active error entries
        // exist, which overrides 1. For example, errCnt 5 with ignored 2 gives 2, and errCnt 2
        // with ignored 2 gives 1.
        elemFqReport.setAttribute("limitReached","0");
        if (ignored > 0)
        {
            elemFqReport.setAttribute("limitReached","1");
        }
        if (errCnt - ignored > 0)
        {
            elemFqReport.setAttribute("limitReached","2");
        }

        log.addInfo("XmlReportLOGCheck ALL done in '" + (System.currentTimeMillis() - all) + "' create XML done in :" + (System.currentTimeMillis() - start));
        elem.appendChild(elemFqReport);

        return hasError;
    }

    /**
     * The key separates entries with and without a last error even within one group, type and
     * status. For example, "G1 / T / S / error occured : true" and the same key ending in false
     * become two rows. addToXml relies on this when it reads the error flag from a single stored
     * DTO.
     */
    private String buildId(ForwardDto dto)
    {
        return dto.getForwardGroup() + " / " + dto.getForwardType() + " / " + dto.getOrderStatus() + " / error occured : " + (dto.getLastErr() != null);
    }

    /**
     * Walks the two-level map in hash order and numbers groups (fqGrNr) and rows within each group
     * (fqRowNr) from zero in that order. It sums order, error and ignored counts per group and
     * overall, then writes the overall totals as errCnt and ignored on the report element.
     */
    private void addToXml(HashMap mapCont, Document doc, Element elemFqReport) throws Exception
    {
        Iterator it = mapCont.keySet().iterator();
        int ErrCnt = 0;
        int cntG = 0;
        int ignoredG = 0;
        while (it.hasNext())
        {
            String gro = it.next().toString();
            HashMap mapGr = (HashMap) mapCont.get(gro);
            // group block
            Element fqGr = doc.createElement("FQGr");
            fqGr.setAttribute("name", gro);
            fqGr.setAttribute("fqGrNr", cntG + "");
            cntG++;
            Iterator itGr = mapGr.keySet().iterator();
            int ordCntGr = 0;
            int errCntGr = 0;
            int cnt = 0;
            int ignored = 0;
            while (itGr.hasNext())
            {
                String id = itGr.next().toString();
                FQInfo fqInfo = (FQInfo) mapGr.get(id);
                Element fqRow = doc.createElement("FQRow");
                ordCntGr += fqInfo.repCnt;
                errCntGr += fqInfo.errorCnt;
                fqRow.setAttribute("fqRowNr", cnt + "");
                cnt++;
                fqRow.setAttribute("orderCnt", fqInfo.repCnt + "");
                fqRow.setAttribute("errCnt", fqInfo.errorCnt + "");
                fqRow.setAttribute("insCnt", fqInfo.InstCnt + "");
                // Type and status come from the last DTO stored in the bucket; every DTO in a
                // bucket shares them because they are part of the buildId key.
                fqRow.setAttribute("type", fqInfo.dto.getForwardType());
                fqRow.setAttribute("status", fqInfo.dto.getOrderStatus());
                fqRow.setAttribute("ignored", fqInfo.ignored + "");
                ignored += fqInfo.ignored;
                // Because the key includes the error flag, the last DTO's error state holds for
                // the whole bucket, so Error children are attached only to error buckets.
                boolean errorOccured = (fqInfo.dto.getLastErr() != null);
                if (errorOccured)
                {
                    Iterator its = fqInfo.mapError.keySet().iterator();
                    while (its.hasNext())
                    {
                        fqRow.appendChild((Element) fqInfo.mapError.get(its.next()));
                    }
                }
                fqGr.appendChild(fqRow);

            }
            ErrCnt += errCntGr;
            ignoredG += ignored;
            fqGr.setAttribute("orderCnt", ordCntGr + "");
            fqGr.setAttribute("errCnt", errCntGr + "");
            fqGr.setAttribute("ignored", ignored + "");
            elemFqReport.appendChild(fqGr);
        }

        // set err cnt
        elemFqReport.setAttribute("errCnt", ErrCnt + "");
        elemFqReport.setAttribute("ignored", ignoredG + "");
    }

    /**
     * Each non-empty criterion from cfg becomes an equality condition; null or empty settings add
     * nothing, so with none set the query covers the whole queue.
     */
    private void addFilter(FilterElement fm, FilterGroup fg)
    {
        if (cfg.getGr() != null && cfg.getGr().length() > 0)
        {
            addFilterValue(cfg.getGr(), ForwardDto.FORWARD_GROUP, fg, fm, "=", true);
        }
        if (cfg.getCalled() != null && cfg.getCalled().length() > 0)
        {
            addFilterValue(cfg.getCalled(), ForwardDto.CALLED, fg, fm, "=", true);
        }

        if (cfg.getCalling() != null && cfg.getCalling().length() > 0)
        {
            addFilterValue(cfg.getCalling(), ForwardDto.CALLING, fg, fm, "=", true);
        }

        if (cfg.getDst() != null && cfg.getDst().length() > 0)
        {
            addFilterValue(cfg.getDst(), ForwardDto.DESTINATION, fg, fm, "=", true);
        }


    }

    private void addFilterValue(Object val, int tag, FilterGroup fg, FilterElement fm, String operator, boolean isAnd)
    {

        // Values whose string form is empty add no condition, matching the checks in addFilter.
        if (val != null && (val + "").length() > 0)
        {
            if (fg == null)
            {
                fg = fm.createANDFilterGroup(new FilterValue(tag, operator, val));
            } else
            {
                if (isAnd)
                {
                    fg.setANDValue(new FilterValue(tag, operator, val));
                } else
                {
                    fg.setORValue(new FilterValue(tag, operator, val));
                }
            }

        }
    }

    /**
     * Looks up a code map named FQ_ plus the group name and falls back to FQ_DEFAULT_CFG. A group
     * counts as active when neither map exists, or when the map's active value is true or absent,
     * since true is the default.
     */
    static public boolean isGroupActive(String groupName) throws Exception
    {
        CodeMap cm = ArchiveCodeMapper.getCodeMapper().getCodeMap("FQ_" + groupName);
        if (cm == null)
        {
            cm = ArchiveCodeMapper.getCodeMapper().getCodeMap("FQ_DEFAULT_CFG");
            if (cm == null) return true;
        }
        return cm.getCIValueBool("active", true);
    }

    /**
     * Aggregates all queue entries that share one buildId key: how many entries there are, their
     * summed instance counts, how many carry an error and how many of those are inactive. Error
     * elements are deduplicated by retry count plus error text.
     */
    class FQInfo
    {
        private int InstCnt = 0;
        private int errorCnt = 0;
        private int repCnt = 0;
        /**
         * Last DTO added; addToXml reads type, status and error state from it.
         */
        private ForwardDto dto = null;
        HashMap mapError = new HashMap<>();
        private Document doc = null;
        /**
         * Counts error entries whose active flag is missing or not 1. This is separate from the
         * Error element's ignored attribute, which depends on the retry limit.
         */
        private int ignored = 0;

        public FQInfo(Document doc)
        {
            this.doc = doc;
        }

        /**
         * Returns false only when this call creates a new Error element whose retry count is
         * within cfg's maximum. Entries without an error, and repeats of a known error key, return
         * true.
         */
        private boolean addDto(ForwardDto dto)
        {
            boolean isIgnore = true;
            this.dto = dto;
            repCnt++;
            if (dto.getInstCnt() != null)
            {
                InstCnt += dto.getInstCnt().intValue();
            }

            if (dto.getLastErr() != null)
            {
                if (dto.getActive() == null || dto.getActiveIntValue() != 1)
                {
                    ignored++;
                }
                errorCnt++;
                // The key concatenates retry count and error text, e.g. retry 3 with "timeout"
                // gives "3timeout", so the same text at different retry counts yields separate
                // Error elements.
                String id = dto.getRetry() + dto.getLastErr();
                if (mapError.containsKey(id))
                {
                    Element el = (Element) mapError.get(id);
                    // Repeats only bump the cnt attribute; ignored and retry stay as set by the
                    // first occurrence.
                    el.setAttribute("cnt", (Integer.parseInt(el.getAttribute("cnt")) + 1) + "");
                } else
                {
                    Element err = doc.createElement("Error");
                    // Only retry counts above the configured maximum mark the Error as ignored;
                    // with a maximum of 5, retry 5 gives "false" and retry 6 gives "true".
                    if (dto.getRetry().intValue() > cfg.getFqMaxRetry())
                    {
                        err.setAttribute("ignored", "true");
                    } else
                    {
                        isIgnore = false;
                        err.setAttribute("ignored", "false");
                    }
                    err.setAttribute("retry", dto.getRetry() + "");
                    err.setAttribute("lastErr", dto.getLastErr());
                    err.setAttribute("cnt", "1");
                    mapError.put(id, err);
                }
            }
            return isIgnore;
        }
    }
}
