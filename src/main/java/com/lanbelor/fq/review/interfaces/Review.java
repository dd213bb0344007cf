/*
 * A read-only view of one review record: its message, context and use-case identifiers,
 * organization, PID segments, codes, reviewer, state, notes and timestamps.
 */
package com.lanbelor.fq.review.interfaces;

import java.util.Date;
import java.util.List;

public interface Review {

    public Integer         getId();
    public List<? extends Code> getCodes();
    public Date            getCreationDate();
    public Date            getEventDate();

    public String          getUseCaseID();
    public String          getStlContextID();
    public String          getStlMessageID();

    public String          getOrganization();

    public String          getOldPIDSegment();
    public String          getNewPIDSegment();
    public String          getOldDonorPIDSegment();

    public String          getUser();

    public Date            getLastUpdateTime();
    public Byte            getState();
    public String          getNotes();

}
