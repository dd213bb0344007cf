package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

/**
 * Document-history query: patient IDs plus XdsQArgsDocHistory arguments.
 */
public class EhrXdsQDocHistoryRq extends EhrXdsQArgsReq
{

    //==============================================================
    private static final long serialVersionUID = -2919403571424642202L;


    //==============================================================
    public EhrXdsQDocHistoryRq()
    {
        // empty constructor for use as server entry class
    }

    /**
     * Constructor.
     * The consumer Query-Request constructor expects the following fields:
     * @param pids of the patient
     * @param queryArguments the document-history Query arguments.
     */
    public EhrXdsQDocHistoryRq( ArrayList<EhrPIDClientDto> pids, XdsQArgsDocHistory queryArguments)
    {
        super( pids, queryArguments );
    }

    public String toString()
    {
        return( super.toString() );
    }

    /**
     * Set the XdsQArgsDocHistory arguments.
     */
    public void setXdsQArgsDocHistory( XdsQArgsDocHistory queryArguments )
    {
        super.setQueryArguments( queryArguments);
    }

    /**
     * Get the document-history Query arguments.
     * @return the document-history Query arguments.
     */
    public XdsQArgsDocHistory getXdsQArgsDocHistory()
    {
        // The cast throws ClassCastException if the inherited setQueryArguments was given another
        // XdsQArgs type. A null value is returned as null.
        return( ( XdsQArgsDocHistory ) super.getQueryArguments());
    }
}
