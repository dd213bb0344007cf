/*
 * Keeps the queue of forward orders for one forward group and tracks each order from queueing
 * through start to finish or stop. addAll turns database rows into ForwardObj entries via add,
 * which drops image instances already queued for the same destination, study and series, and then
 * writes the resulting status updates and deletions in one batch. getNextOrders hands out a batch
 * from the head of the queue, and orderStart moves each handed-out order into runningOrders.
 * orderFinished, orderStopped or cstoreOrderFinished then persist the outcome, release the order's
 * keys and flush its log. The inherited map holds the dedup keys with null values and is guarded
 * by synchronizing on this object; when a notifier endpoint is configured, transitions are also
 * reported to it.
 */
package com.melvitro.forward.main;

import com.melvitro.archive.config.device.DcmDeviceCfg;
import com.melvitro.archive.config.forward.BaseForwardCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.archive.log.NanoTimerMap;
import com.melvitro.archive.log.transaction.TransactionTimer;
import com.melvitro.dto.base.Utilities;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

public class ForwardGroupHandle extends HashMap
{
  /**
   * Pending orders in arrival order. getNextOrders reads it without removing anything, so an order
   * leaves it only through orderStart, orderStopped or removeUnusedOrder.
   */
  private Vector listOrders = new Vector();

  private BaseForwardCfg forwardGrCfg = null;
  /**
   * Pks of orders between orderStart and their finish or stop; the values are empty strings and
   * only the keys matter.
   */
  private Hashtable runningOrders = new Hashtable();
  /**
   * Holds, per queued image order, the instance keys it added, so they can be taken out again
   * when the order ends.
   */
  private Hashtable orderKeys = new Hashtable();
  private ForwardGroup gr = null;
  private String usedGroupName = "";
  private ArchiveLogMessage log;
  private NanoTimerMap nTimerMap = new NanoTimerMap(true);

  /**
   * When true, removeFromRunningGroups clears an order's log instead of writing it; being static,
   * it applies to every group handle at once.
   */
  static public boolean discardLogMessage = false;
  /**
   * Set at construction and refreshed on each orderStart; readable directly or through
   * lastOrderStart().
   */
  public long lastOrderStart = System.currentTimeMillis();

  private ForwardOrderNotifier notifier = null;

  public NanoTimerMap getnTimerMap()
  {
    return this.nTimerMap;
  }

  public ForwardGroupHandle(BaseForwardCfg forwardGrCfg, ForwardGroup gr, String usedGroupName, ArchiveLogMessage log)
  {
    this.log = log;
    this.forwardGrCfg = forwardGrCfg;
    this.gr = gr;
    this.usedGroupName = usedGroupName;

    // Counts live handles per group name in the shared htGroupCnt table. The lock keeps concurrent
    // constructors from losing an increment: a second handle for the same group turns the stored 1
    // into 2.
    if (ForwardManag.htGroupCnt != null)
    {
      synchronized (ForwardManag.htGroupCnt)
      {
        Integer i = (Integer)ForwardManag.htGroupCnt.get(usedGroupName);
        if (null == i)
          i = new Integer(1);
        else {
          i = new Integer(i.intValue() + 1);
        }
        ForwardManag.htGroupCnt.put(usedGroupName, i);

        ForwardManag.getSysLog().info("#SpiritFQManag-GrCntCheck# addNewGroup :" + usedGroupName + ", runningCnt :" + i.intValue());
      }
    }
    // A group that asks for the notifier but has no endpoint, or an unparsable one, makes
    // construction fail with a RuntimeException instead of running without notification.
    if (ForwardManag.getInstance().useNotifier(usedGroupName)) {
      final String url = ForwardManag.getInstance().getNotifierEndpoint(usedGroupName);
      if (url == null) {
        throw new RuntimeException("Notifier Endpoint should not be null!");
      }
      try {
        this.notifier = new ForwardOrderNotifier(new URL(url));
      } catch (MalformedURLException e) {
        throw new RuntimeException("Unable to parse the provided endpoint into an URL!", e);
      }
      log.addFine("use notifier for group :" + usedGroupName);
    }
    else
      log.addFine("do not use notifier for group :" + usedGroupName);
  }

  /**
   * Wraps one order row and queues it; rows to write back go into listUpdate and rows to delete
   * into listDelete, both persisted later by addAll.
   */
  private void add(ForwardDto dto, ArrayList listDelete, ArrayList listUpdate)
    throws Exception
  {
    ForwardObj forObj = new ForwardObj(dto, this);
    dto.setOrderStatus("PREPARED");

    if ((dto.getForwardType().equals("IMG_FORWARD")) || (dto.getForwardType().equals("IMG_FILE_FORWARD")))
    {
      ArrayList list = createInstanceList(forObj);

      // instances already queued for the same destination/study/series are dropped
      String key = dto.getDestination() + dto.getStyUid() + dto.getSerUid();

      // s collects the instances new to this handle and changed records whether any was a
      // duplicate. For destination D, study S, series R and data file "I1,I2," with key DSRI1
      // already held, s becomes "I2,", only DSRI2 is added and changed is true.
      String s = "";
      boolean changed = false;
      ArrayList keys = new ArrayList();
      synchronized (this) {
        for (int i = 0; i < list.size(); i++) {
          if (!containsKey(key + list.get(i))) {
            s = s + list.get(i) + ",";
            put(key + list.get(i), null);
            keys.add(key + list.get(i));
          }
          else {
            changed = true;
          }
        }
      }
      // At least one instance is new, so the order is queued; when duplicates were dropped its
      // data file is cut down to the new instances.
      if (s.length() > 0)
      {
        if (changed)
        {
          this.log.addWarn("ForwardOrderGroup change data file instance duplication !!");
          this.log.addWarn(dto.toString());
          this.log.addWarn("old DataFile :" + new String(forObj.getDto().getDataFile()));
          this.log.addWarn("changed DataFile :" + s);
          forObj.getDto().setDataFile(s.getBytes());
        }
        this.orderKeys.put(forObj, keys);
        this.listOrders.add(forObj);
       
        // The row is written back either when configuration asks for the PREPARED status in the
        // database or, otherwise, only when its data file was rewritten.
        if (DcmDeviceCfg.getInstance().isForwardManagUpdatePreparedStatus()) {
          this.log.addFine("isForwardManagUpdatePreparedStatus == true !!!");
          listUpdate.add(dto);
        }
        else
        {
          if (changed)
            listUpdate.add(dto);
        }
      }
      else {
        // Every instance was a duplicate or the data file was blank, so the order is not queued
        // and its row is deleted.
        this.log.addWarn("ForwardOrderGroup empty dataFile found ?? instance duplication ??");
        this.log.addWarn(dto.toString());
        listDelete.add(dto);
      }

      // Parses the data file again so the order's instance list matches a data file that may have
      // been rewritten above.
      createInstanceList(forObj);
    }
    else
    {
      // Other order types are keyed by their pk only; this key goes into the map but not into
      // orderKeys.
      this.listOrders.add(forObj);

      if (DcmDeviceCfg.getInstance().isForwardManagUpdatePreparedStatus())
      {
        this.log.addFine("isForwardManagUpdatePreparedStatus == true !!!");
        listUpdate.add(forObj.getDto());
      }
      synchronized (this) {
        put(dto.getPk(), null);
      }
    }
  }

  /**
   * Removes the instance keys that add recorded for this order, so the same instances can be
   * queued again; orders with no recorded keys are left untouched.
   */
  private void releaseInstanceKeys(ForwardObj obj)
  {
    ArrayList keys = (ArrayList)this.orderKeys.remove(obj);
    if (keys != null) {
      synchronized (this) {
        for (int i = 0; i < keys.size(); i++)
          remove(keys.get(i));
      }
    }
  }

  public boolean isStopped()
  {
    return this.gr.isStopped();
  }

  public void stopForwardGroup() {
    this.gr.setStopped(true);
  }

  public boolean removeUnusedOrder(ForwardObj obj)
  {
    this.log.addFine("#SpiritFQ-FwOrderGroup -> removeUnusedOrder:" + obj.getDto().getPk());
    releaseInstanceKeys(obj);
    return this.listOrders.remove(obj);
  }

  /**
   * Marks the order STOPPED, takes it out of the queue and runningOrders and finalises it; the row
   * is updated only if configuration asks for stopped status. The notifier call and timer stop sit
   * in finally so they run even when the update throws. Returns whether the order was still
   * queued.
   */
  public boolean orderStopped(ForwardObj obj) throws Exception {
    TransactionTimer timer = obj.getLog().addOrCreateTransactionTimer("[SpiritFQ] orderStopped");
    try {
      this.log.addFine("#SpiritFQ-FwOrderGroup -> stop ORDER, GR:" + this.usedGroupName + " .. isUpdStoppedStatus >" + 
        DcmDeviceCfg.getInstance().isUpdateStoppedStatus());

      obj.getDto().setOrderStatus("STOPPED");

      boolean removed = this.listOrders.remove(obj);

    
      if (DcmDeviceCfg.getInstance().isUpdateStoppedStatus()) {
        obj.getLog().addFine("updateDB..");
        updateDB(obj);
      }

      this.runningOrders.remove(obj.getDto().getPk());
      this.log.addFine("#SpiritFQ-FwOrderGroup ->removeFromRunningGroups.. runningOrders.size :" + this.runningOrders.size());
      removeFromRunningGroups(false, obj);
      return removed;
    } finally {
      if (this.notifier != null) {
        this.notifier.orderStopped(obj);
      }
      timer.stopTimer();
    }
  }

  /**
   * Each order taken from getNextOrders needs this call, because it is what removes the order from
   * the queue; without it the order would be handed out again.
   */
  public void orderStart(ForwardObj obj) throws Exception
  {
    this.lastOrderStart = System.currentTimeMillis();

    TransactionTimer timer = obj.getLog().addOrCreateTransactionTimer("[SpiritFQ] orderStart");

    this.listOrders.remove(obj);
    this.runningOrders.put(obj.getDto().getPk(), "");

    obj.getDto().setOrderStatus("STARTED");

   
    if (DcmDeviceCfg.getInstance().isForwardManagUpdateStartedStatus()) {
      obj.getLog().addFine("ForwardManagUpdateStartedStatus == true");
      updateDB(obj);
    }
    if (this.notifier != null) {
      this.notifier.orderStart(obj);
    }
    timer.stopTimer();
  }

  public long lastOrderStart()
  {
    return this.lastOrderStart;
  }

  public void updateDB(ForwardObj obj) throws Exception
  {
    updateDB(obj, true);
  }

  /**
   * Stamps the touched time when asked, stores the transaction log IDs as properties, writes the
   * timeline and then updates the row by pk. The connection is removed in finally, and an error
   * while removing it is only logged, so it cannot replace an exception from the update.
   */
  private void updateDB(ForwardObj obj, boolean updateTouched)
    throws Exception
  {
    if (updateTouched) {
      obj.getDto().setTouchedDateTime(Utilities.CreateActDateTime());
    }
    DtoConnect connect = new DtoConnect();
    try
    {
      obj.getDto().setProp("stlID", (String)obj.getLog().stl().getID().value());
      if (null != obj.getLog().stl().contextID()) {
        obj.getDto().setProp("stlCtxID", obj.getLog().stl().contextID());
      }
      obj.getDto().saveProps();
      obj.getTimeLine().writeTimeLineInfo();

      if (this.log.shouldLog(Level.FINEST)) {
        obj.getLog().addFinest(obj.getDto().toString());
      }
      Vector v = new Vector();
      ForwardDtoHandle handle = new ForwardDtoHandle();
      handle.setOutPutListener(obj.getLog());
      v.add(handle);
      connect.create();
      connect.updateWithPk(obj.getDto(), v);
    }
    finally
    {
      try
      {
        connect.remove();
      }
      catch (Exception e)
      {
        obj.getLog().addError("DtoConnect remove  error : ", e);
      }
    }
  }

  public void orderFinished(ForwardObj obj)
    throws Exception
  {
    orderFinished(obj, true);
  }

  /**
   * The first matching rule decides the row's fate: error handling 1 updates it, 2 deletes it, a
   * STOPPED order is updated, commitment forwards move to WAIT_FOR_ANSWER, M_CMT_FORW_ANSW orders
   * leave the database as is, and any other type is saved as FINISHED or deleted depending on the
   * group's persist-finished setting. The finally block finalises the order and informs the
   * notifier whatever the database step did; logOnExit false leaves the order's log unwritten.
   */
  public void orderFinished(ForwardObj obj, boolean logOnExit)
    throws Exception
  {
    TransactionTimer timer = obj.getLog().addOrCreateTransactionTimer("[SpiritFQ] orderFinished");
    try
    {
      this.runningOrders.remove(obj.getDto().getPk());

      if (obj.getDbErrorHandling() == 1) {
        obj.getLog().addInfo("orderFinished - DBHandling_ERROR_UPDATE - start to update FWQ-Order in DB");
        updateDB(obj);
      }
      else if (obj.getDbErrorHandling() == 2) {
        obj.getLog().addInfo("orderFinished - DBHandling_ERROR_UPDATE - start to delete FWQ-Order in DB");
        removeFromDB(obj.getDto(), obj.getLog()); } else if (obj
        .getDto().getOrderStatus().equals("STOPPED"))
      {
        obj.getLog().addInfo("order stopped updateDB !!! ");
        updateDB(obj);
      } else if (obj.getDto().getForwardType().equals("CMT_FORWARD") || obj
        .getDto().getForwardType().equals("MULTI_CMT_FORW"))
      {
        obj.getLog().addFine("is STGCMT_FORWARD or MULTI_STGCMT_FORWARD !!! updateStgCmtFinish ... ");
        updateStgCmtFinish(obj);
      }
      else if (!obj.getDto().getForwardType().equals("M_CMT_FORW_ANSW")) {
        if (this.gr.isPersistFinshed())
        {
          obj.getLog().addInfo(new StringBuilder().append("finished ORDER - PersistFinshed is TRUE - udpateOrder to FINISHED :").append(obj.getDto().getForwardGroup()).append(" / ").append(obj.getDto().getForwardType()).append(" / ").append(obj.getDto().getPk()).toString());

          obj.getDto().setOrderStatus("FINISHED");
          updateDB(obj);
        }
        else
        {
          obj.getLog().addInfo(new StringBuilder().append("finished ORDER - removeFromDB:").append(obj.getDto().getForwardGroup()).append(" / ").append(obj.getDto().getForwardType()).append(" / ").append(obj.getDto().getPk()).toString());

          removeFromDB(obj.getDto(), obj.getLog());
        }
      }
    }
    finally {
      timer.stopTimer();
      removeFromRunningGroups(false, obj, logOnExit);
      if (this.notifier != null)
        this.notifier.orderFinished(obj);
    }
  }

  private void updateStgCmtFinish(ForwardObj obj)
    throws Exception
  {
    obj.getLog().addFine("updateStgCmtFinish to  STATUS_WAITING_FOR_ANSWER ...");
    obj.getDto().setOrderStatus("WAIT_FOR_ANSWER");
    updateDB(obj);
  }

  /**
   * Persists the instances still left on a store order before clearing it from runningOrders; if
   * that update throws, runningOrders keeps the pk, but finalisation still runs in finally.
   */
  public void cstoreOrderFinished(ForwardObj obj) throws Exception
  {
    try {
      obj.getLog().addInfo("cstoreOrderFinished >" + obj.getListInstances());
      obj.getLog().addFine("cstoreOrderFinished size >" + obj.getListInstances().size());

      obj.getLog().addFine("cstoreOrderFinished updateCStoreOrderList ..");
      updateCStoreOrderList(obj);

      this.runningOrders.remove(obj.getDto().getPk());
      obj.getLog().addFine("removeFromRunningGroups..");
    }
    finally
    {
      removeFromRunningGroups(false, obj);
    }
  }

  private void removeFromRunningGroups(boolean reSearch, ForwardObj obj)
  {
    removeFromRunningGroups(reSearch, obj, true);
  }

  /**
   * Appends a summary line to the order's info buffer, such as "done :3 / 10" for order index 2 in
   * a package of 10 orders. The finally block then releases the order's keys, stops its timer and,
   * if logOnExit, writes or clears its log according to discardLogMessage.
   */
  private void removeFromRunningGroups(boolean reSearch, ForwardObj obj, boolean logOnExit)
  {
    try
    {
      obj.addToInfoBuffer("\n");
      obj.addToInfoBuffer(new StringBuilder().append("#SpiritFQ-ForwardGroupHandle# ForwardOrder finished -> FG: ").append(obj.getDto().getForwardGroup()).append(", FG.hash:").append(this.gr.hashCode()).append(", FT: ").append(obj.getDto().getForwardType()).append(", PK :").append(obj.getDto().getPk()).append(", packageNr :").append(this.gr.getPackageNr()).append(", done :").append(obj.getOrderIndex() + 1).append(" / ").append(this.gr.getLastPackageOrdCnt()).append(", allDone :").append(this.gr.getLastPackageAllOrdCnt() + (obj.getOrderIndex() + 1)).append(" / ").append(this.gr.getAllOrdCnt()).append(", isStopped :").append(this.gr.isStopped()).append(", in ").append(System.currentTimeMillis() - obj.getStartTime()).append(".ms").toString());
    }
    finally
    {
      releaseInstanceKeys(obj);
      obj.getTimer().stopTimer();

      if (logOnExit)
        if (!discardLogMessage) {
          obj.getLog().log();
        }
        else
          obj.getLog().clearLog();
    }
  }

  /**
   * Refuses new orders once the group is stopped. After every dto is queued, one connection
   * applies all updates and then all deletions; the return value is the number of rows deleted as
   * duplicates or empty. An exception from add ends the loop before anything is written, while
   * orders queued so far stay in the queue.
   */
  public int addAll(ArrayList list)
    throws Exception
  {
    if (isStopped()) {
      throw new Exception(new StringBuilder().append("forwardGR is Stopped :").append(this.gr.getGroup()).toString());
    }
    this.log.addFine(new StringBuilder().append("ForwardGroupHandle addAll Orders .... size () >").append(list.size()).toString());

    ArrayList listDelete = new ArrayList();
    ArrayList listUpdate = new ArrayList();

    for (int i = 0; i < list.size(); i++) {
      ForwardDto dto = (ForwardDto)list.get(i);

      if (this.log.shouldLog(Level.FINEST)) {
        this.log.addFinest(new StringBuilder().append("ForwardGroupHandle.add order :").append(dto.getPk()).toString());
      }
      add(dto, listDelete, listUpdate);
    }

    DtoConnect connect = new DtoConnect();
    try
    {
      Vector v = new Vector();
      ForwardDtoHandle handle = new ForwardDtoHandle();
      handle.setOutPutListener(this.log);
      v.add(handle);
      connect.create();

      if (listUpdate.size() > 0)
      {
        connect.updateWithPks(listUpdate, v);
      }

      if (listDelete.size() > 0) {
        this.log.addInfo("ForwardGroupHandle delete Orders with same instUID ......");
        connect.deleteWithPks(listDelete, v);
      }
      return listDelete.size();
    }
    finally {
      this.log.addInfo(new StringBuilder().append("ForwardGroupHandle add new package, ordSize :").append(this.listOrders.size()).toString());

      try
      {
        connect.remove();
      }
      catch (Exception e)
      {
        this.log.addError("DtoConnect remove  error : ", e);
      }
    }
  }

  public boolean hasNextOrder() {
    if ((this.listOrders != null) && (this.listOrders.size() > 0)) {
      return true;
    }
    return false;
  }

  /**
   * Builds the next batch from the head of the queue without removing anything; the batch stops at
   * the first order that breaks one of the rules below.
   */
  public ArrayList getNextOrders() throws Exception {
    ArrayList list = new ArrayList();
    String lastDest = "";
    int threadCnt = ForwardManag.getInstance().groupThreadCount(this.gr.getGroup());
    // with several threads, orders sharing a patient, study or series are not handed out together
    HashMap mapConurrent = null;
    if (threadCnt > 1) {
      mapConurrent = new HashMap();
    }
    String lastType = "";

    for (int i = 0; i < this.listOrders.size(); 
      i++)
    {
      boolean doNotUseThis_OBJ = false;
      ForwardObj obj = (ForwardObj)this.listOrders.get(i);
      if (threadCnt > 1)
      {
        // Each order that passes these UID checks puts its patient, study and series UIDs into one
        // shared map, so a later order sharing any of them is skipped and stays queued for a later
        // call.
        if ((null != obj.getDto().getPatUid()) && (mapConurrent.containsKey(obj.getDto().getPatUid())))
        {
          this.log.info(new StringBuilder().append("get Next orders - Do not use this order - order with patientID:").append(obj.getDto().getPatUid()).append(" already added").toString());
          doNotUseThis_OBJ = true;
        }
        else if ((null != obj.getDto().getStyUid()) && (mapConurrent.containsKey(obj.getDto().getStyUid())))
        {
          this.log.info(new StringBuilder().append("get Next orders - Do not use this order - order with studyUID:").append(obj.getDto().getStyUid()).append(" already added").toString());
          doNotUseThis_OBJ = true;
        }
        else
        {
          if ((null != obj.getDto().getSerUid()) && (mapConurrent.containsKey(obj.getDto().getSerUid())))
          {
            this.log.info(new StringBuilder().append("get Next orders - Do not use this order - order with seriesUid:").append(obj.getDto().getSerUid()).append(" already added").toString());
            doNotUseThis_OBJ = true;
          }
          else {
            if (null != obj.getDto().getPatUid())
              mapConurrent.put(obj.getDto().getPatUid(), null);
            if (null != obj.getDto().getStyUid())
              mapConurrent.put(obj.getDto().getStyUid(), null);
            if (null != obj.getDto().getSerUid()) {
              mapConurrent.put(obj.getDto().getSerUid(), null);
            }
          }
        }
        if (doNotUseThis_OBJ) {
          continue;
        }

        // With several threads, a CMT_SCP order directly after an image order in the batch ends
        // the batch before it.
        if ((obj.getDto().getForwardType().equals("CMT_SCP")) && (list.size() != 0) && (
          (lastType.equals("IMG_FORWARD")) || (lastType.equals("IMG_FILE_FORWARD"))))
        {
          this.log.info(new StringBuilder().append("get Next orders DONE (STGCMT_SCP found after IMG_FORWARD) - return orders :").append(list.size()).toString());
          return list;
        }

      }

      // An MPPS_FORWARD order is never batched with others: it ends a non-empty batch, or is
      // returned alone when it comes first.
      if (obj.getDto().getForwardType().equals("MPPS_FORWARD")) {
        if (list.size() != 0) {
          this.log.info(new StringBuilder().append("get Next orders DONE (MPPS_FORWARD found and order size != 0) - return orders :").append(list.size()).toString());

          return list;
        }
        list.add(obj);
        this.log.info(new StringBuilder().append("get Next orders DONE (MPPS_FORWARD found and order size != 0) - return orders :").append(list.size()).toString());

        return list;
      }

     
      if ((obj.getDto().getForwardType().equals("IMG_FORWARD")) || (obj.getDto().getForwardType().equals("IMG_FILE_FORWARD")))
      {
        // A change of destination between image orders ends the batch; queued image orders to A, A
        // and then B yield a batch of the first two.
        if ((lastDest.length() > 0) && (!lastDest.equals(obj.getDto().getDestination())))
        {
          this.log.info(new StringBuilder().append("get Next orders DONE (IMG_FORWARD destination switch) - return orders :").append(list.size()).toString());

          return list;
        }
        lastDest = obj.getDto().getDestination();
      }

      list.add(obj);
      lastType = obj.getDto().getForwardType();
      this.log.info(new StringBuilder().append("get Next orders add :").append(lastType).toString());
    }

    this.log.info(new StringBuilder().append("get Next orders DONE (normal end loop) - return orders :").append(list.size()).toString());

    return list;
  }

  /**
   * Rewrites the data file from the instances left on the order and updates the row, so remaining
   * I3 and I4 give data file "I3,I4," and instCnt 2. An order with no instances left and no error
   * is deleted instead.
   */
  private void updateCStoreOrderList(ForwardObj obj) throws Exception
  {
    obj.getLog().addFine("updateCStoreOrderList ...");
    if ((obj.getListInstances().size() == 0) && (!obj.isHasError()))
    {
      obj.getLog().addFine("ListInstances.size == 0 and 0 new Errors found ... removeFromDB ...");
      removeFromDB(obj.getDto(), obj.getLog());
      return;
    }

    String s = "";
    for (int i = 0; i < obj.getListInstances().size(); i++) {
      s = s + obj.getListInstances().get(i) + ",";
    }

    obj.getDto().setInstCnt(obj.getListInstances().size());
    obj.getDto().setDataFile(s.getBytes());

    updateDB(obj);
  }

  private void removeFromDB(ForwardDto dto, ArchiveLogMessage log)
    throws Exception
  {
    DtoConnect connect = new DtoConnect();
    try
    {
      log.addFine(new StringBuilder().append("start to remove forwardOderFromDB :").append(dto.getPk()).toString());

      if (log.shouldLog(Level.FINEST)) {
        log.addFinest(dto.toString());
      }

      Vector v = new Vector();
      ForwardDtoHandle handle = new ForwardDtoHandle();
      handle.setOutPutListener(log);
      v.add(handle);
      connect.create();
      connect.deleteWithPk(dto, v);
      log.addFine(new StringBuilder().append("removed forwardOderFromDB :").append(dto.getPk()).toString());
    }
    finally
    {
      try
      {
        connect.remove();
      }
      catch (Exception e)
      {
        log.addError("DtoConnect remove error :", e);
      }
    }
  }

  /**
   * Splits the data file on commas and keeps the entries that are not blank once trimmed, stored
   * untrimmed: "I1,,I2, " gives [I1, I2] and an empty data file gives an empty list. The list is
   * also set on the order.
   */
  private ArrayList createInstanceList(ForwardObj obj) {
    ArrayList list = new ArrayList();

    String s = new String(obj.getDto().getDataFile());
    String[] ss = s.split(",");
    for (int i = 0; i < ss.length; i++) {
      if (ss[i].trim().length() > 0) {
        list.add(ss[i]);
      }
    }

    obj.setListInstances(list);
    return list;
  }

  public BaseForwardCfg getForwardGrCfg()
  {
    return this.forwardGrCfg;
  }

  public ArchiveLogMessage getLog() {
    return this.log;
  }

  public ForwardGroup getGr() {
    return this.gr;
  }
}
