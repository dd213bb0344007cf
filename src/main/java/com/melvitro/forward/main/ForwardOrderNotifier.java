/*
 * Reports forward order transitions to an HTTP endpoint as a PUT with a JSON body holding the
 * order's clearing PK as id and a state code taken from the FQMethod constant. orderStart,
 * orderFinished and orderStopped map to EXECUTING, DONE and FAILED; orders without a
 * CLEARING_TABLE_PK property are skipped.
 */
package com.melvitro.forward.main;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ForwardOrderNotifier
{
  private URL fqReviewEndpoint = null;

  public ForwardOrderNotifier(URL fqReviewEndpoint) {
    this.fqReviewEndpoint = fqReviewEndpoint;
  }

  public void orderStart(ForwardObj obj) throws Exception {
    updateDB(obj, FQMethod.EXECUTING);
  }

  public void orderFinished(ForwardObj obj) throws Exception {
    updateDB(obj, FQMethod.DONE);
  }

  public void orderStopped(ForwardObj obj) throws Exception {
    updateDB(obj, FQMethod.FAILED);
  }

  /**
   * Opens a new connection per call and writes the JSON before asking for the response code. Any
   * code other than 200 raises an exception, which the ForwardGroupHandle transition methods do
   * not catch. The output stream is closed in finally.
   */
  private void updateDB(ForwardObj obj, FQMethod method) throws Exception {
    String clearingPK = obj.getDto().getProp("CLEARING_TABLE_PK");
    if (clearingPK == null) {
      obj.getLog().addFinest("no CLEARING_TABLE_PK - do not update status");
      return;
    }
    String orderStatus = obj.getDto().getOrderStatus();
    String errorStatus = obj.getDto().getErrorStatus();
    boolean hasError = obj.isHasError();
    obj.addToInfoBuffer("update clearing DB PK '" + clearingPK + "' status: " + method + ", orderStatus: " + orderStatus + ", errorStatus :" + errorStatus + ", hasError :" + hasError);

    JSONObject json = new JSONObject();
    json.put("id", clearingPK);
    json.put("state", method.state);
    HttpURLConnection con = (HttpURLConnection)this.fqReviewEndpoint.openConnection();

    con.setDoOutput(true);
    con.setDoInput(true);
    con.setRequestMethod("PUT");
    con.setRequestProperty("Content-Type", "application/json");
    con.connect();

    OutputStream outSocket = con.getOutputStream();
    outSocket.write(json.toString().getBytes());

    InputStream inSocket = null;
    try
    {
      int resCode = con.getResponseCode();

      obj.getLog().addInfo("Tool sendHttp rspCode :" + resCode + ", msg :" + con.getResponseMessage() + ", to URL :" + this.fqReviewEndpoint.toExternalForm());
      if (resCode != HttpURLConnection.HTTP_OK) {
        throw new Exception(new StringBuilder().append(" rspCode != 200 (").append(resCode).append(") , msg :").append(con.getResponseMessage()).append(", rsp :").append(con.getResponseMessage()).toString());
      }
    }
    finally {
      if (outSocket != null)
        outSocket.close();
      if (inSocket != null)
        inSocket.close();
    }
  }

  /**
   * Each constant carries the integer sent as the state field.
   */
  enum FQMethod
  {
    EXECUTING(6), 

    DONE(7), 

    FAILED(8);

    int state;

    FQMethod(int state) { this.state = state; }
  }
}
