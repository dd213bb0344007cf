package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

/**
 * Return-all document query. Its accessor names match those of EhrXdsQDocumentRq but take
 * XdsQArgsDocumentReturnAll.
 */
public class EhrXdsQDocumentReturnAllRq extends EhrXdsQArgsReq
{

    //==============================================================
    private static final long serialVersionUID = -613555633438874422L;


    //==============================================================
    public EhrXdsQDocumentReturnAllRq()
    {
        // empty constructor for use as server entry class
    }

    /**
     * Constructor.
     * The consumer document return-all Query-Request constructor expects the following fields:
     * @param pids of the patient
     * @param queryArguments the document return-all Query arguments.
     */
    public EhrXdsQDocumentReturnAllRq( ArrayList<EhrPIDClientDto> pids, XdsQArgsDocumentReturnAll queryArguments)
    {
        super( pids, queryArguments );
    }

    public String toString()
    {
        return( super.toString() );
    }

    /**
     * Set the document return-all Query arguments.
     */
    public void setXdsQArgsDocument( XdsQArgsDocumentReturnAll queryArguments )
    {
        super.setQueryArguments( queryArguments);
    }

    /**
     * Get the document return-all Query arguments.
     * @return the document return-all Query arguments.
     */
    public XdsQArgsDocumentReturnAll getXdsQArgsDocument()
    {
        // The cast throws ClassCastException if the stored arguments are of another XdsQArgs type.
        // Null stays null.
        return( ( XdsQArgsDocumentReturnAll ) super.getQueryArguments());
    }
}
