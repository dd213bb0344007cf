package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

/**
 * Folder query: patient IDs plus XdsQArgsFolder arguments.
 */
public class EhrXdsQFolderRq extends EhrXdsQArgsReq
{

    //==============================================================
    private static final long serialVersionUID = -887738988206107389L;


    //==============================================================
    public EhrXdsQFolderRq()
    {
        // empty constructor for use as server entry class
    }

    /**
     * Constructor.
     * The consumer Query-Request constructor expects the following fields:
     * @param pids of the patient
     * @param queryArguments the folder Query arguments.
     */
    public EhrXdsQFolderRq( ArrayList<EhrPIDClientDto> pids, XdsQArgsFolder queryArguments)
    {
        super( pids, queryArguments );
    }

    public String toString()
    {
        return( super.toString() );
    }

    /**
     * Set the folder Query arguments.
     */
    public void setXdsQArgsFolder( XdsQArgsFolder queryArguments )
    {
        super.setQueryArguments( queryArguments);
    }

    /**
     * Get the folder Query arguments.
     * @return the folder Query arguments.
     */
    public XdsQArgsFolder getXdsQArgsFolder()
    {
        // The cast throws ClassCastException if the stored arguments are of another XdsQArgs type.
        // Null stays null.
        return( ( XdsQArgsFolder ) super.getQueryArguments());
    }
}
