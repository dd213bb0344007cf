package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

/**
 * getAll query: patient IDs plus XdsQArgsGetAll arguments.
 */
public class EhrXdsQGetAllRq extends EhrXdsQArgsReq
{

    //==============================================================
    private static final long serialVersionUID = -5147028548845323889L;


    //==============================================================
    public EhrXdsQGetAllRq()
    {
        // empty constructor for use as server entry class
    }

    /**
     * Constructor.
     * The consumer getAll Query-Request constructor expects the following fields:
     * @param pids of the patient
     * @param queryArguments the getAll Query arguments.
     */
    public EhrXdsQGetAllRq( ArrayList<EhrPIDClientDto> pids, XdsQArgsGetAll queryArguments)
    {
        super( pids, queryArguments );
    }

    public String toString()
    {
        return( super.toString() );
    }

    /**
     * Set the getAll Query arguments.
     */
    public void setXdsQArgsGetAll( XdsQArgsGetAll xdsQArgsGetAll )
    {
        super.setQueryArguments( xdsQArgsGetAll);
    }

    /**
     * Get the getAll Query arguments.
     * @return the getAll Query arguments.
     */
    public XdsQArgsGetAll getXdsQArgsGetAll()
    {
        // The cast throws ClassCastException if the stored arguments are of another XdsQArgs type.
        // Null stays null.
        return( ( XdsQArgsGetAll ) super.getQueryArguments());
    }
}
