package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

/**
 * Document query: patient IDs plus XdsQArgsDocument arguments.
 */
public class EhrXdsQDocumentRq extends EhrXdsQArgsReq
{

    //==============================================================
    private boolean isObjectRef = false;

    private static final long serialVersionUID = -320007920509216598L;

    //==============================================================
    /**
     * Constructor
     */
    public EhrXdsQDocumentRq()
    {
        // empty constructor for use as server entry class
    }

    /**
     * Constructor.
     * The consumer Document Query-Request constructor expects the following fields:
     * @param pids of the patient
     * @param queryArguments the document Query arguments.
     */
    public EhrXdsQDocumentRq( ArrayList<EhrPIDClientDto> pids, XdsQArgsDocument queryArguments)
    {
        super( pids, queryArguments );
    }


    public String toString()
    {
        return( super.toString() );
    }

    /**
     * Set the XdsQArgs Document arguments.
     */
    public void setXdsQArgsDocument( XdsQArgsDocument queryArguments )
    {
        super.setQueryArguments( queryArguments);
    }

    /**
     * Get the XdsQArgs Document arguments.
     * @return the document Query arguments.
     */
    public XdsQArgsDocument getXdsQArgsDocument()
    {
        // The cast throws ClassCastException if the stored arguments are of another XdsQArgs type.
        // Null stays null.
        return( ( XdsQArgsDocument ) super.getQueryArguments());
    }

}
