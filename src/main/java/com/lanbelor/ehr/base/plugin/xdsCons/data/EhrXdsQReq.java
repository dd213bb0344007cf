package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

/**
 * Base of the consumer query requests. It holds the patient IDs to query and an optional time
 * zone.
 */
public class EhrXdsQReq extends EhrRequestBase
{

    //==============================================================
    private static final long serialVersionUID = 5852950779320921982L;

    //==============================================================
    // the patient IDs to query for
    protected ArrayList<EhrPIDClientDto> _reqData = null;

    /** the time zone */
    protected String timezone = null;

    /** Constructor */
    public EhrXdsQReq()
    {
        // empty constructor for use as server entry class
    }

    /**
     * Constructor.
     * The consumer Query-Request constructor expects the following fields.
     * @param requestData the patient IDs to query for.
     */
    public EhrXdsQReq( ArrayList<EhrPIDClientDto> requestData )
    {
        // The list is stored as given, not copied.
        _reqData = requestData;
    }

    /**
     * The time zone stays null unless set here. toString then prints "TimeZone= null".
     */
    public void setTimeZone(String timezone)
    {
        this.timezone = timezone;
    }

    public String getTimeZone()
    {
        return timezone;
    }

    public String toString()
    {
        StringBuffer sb = toStringBaseRequest(this.getClass());

        sb.append( _reqData + "\n");
        sb.append("\n" );
        sb.append("TimeZone= " + this.timezone);
        sb.append("\n" );
        sb.append("\n" );
        return( sb.toString());
    }

    public void setRequestData(ArrayList<EhrPIDClientDto> reqData)
    {
        _reqData = reqData;
    }

    /**
     * Return the patient IDs of the query.
     * @return a list of EhrPIDClientDto objects.
     */
    public ArrayList<EhrPIDClientDto> getRequestData()
    {
        return _reqData;
    }
}
