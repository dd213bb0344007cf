/*
 * An integration test that runs one review through its whole life cycle against a live service at
 * ENDPOINT. It inserts a review, finds it again, updates it, finds it once more and deletes it.
 * After the delete it checks that the same search returns nothing. Random context and message IDs,
 * together with a creation window of five minutes either side of the test start, make each search
 * match only the record this run created. Any exception fails the test.
 */
package com.lanbelor.fq.review.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;

public class ConsumerTest {

    private static final String ENDPOINT = "http://localhost:8080/EldaZo/FQReview";
    private static final String PID = "PID|||0004030426^^^&1.3.6.1.4.1.21367.13.20.1000&ISO~" +
                                      "0004030427^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~" +
                                      "0004030426^^^AVNR&1.2.276.0.76.4.8&ISO||Testperson^Anna^^^^^L||" +
                                      "19260403|F|||||||||||||||||||||||||20180104113921.15+0100";

    @Test
    public void insert() {
        Date now = new Date();
        Date fiveMinutesAgo = DateUtils.addMinutes(now, -5);
        Date fiveMinutesLater = DateUtils.addMinutes(now, 5);

        ReviewHolder r = new ReviewHolder();

        r.setEventDate(new Date());
        r.setNewPIDSegment(PID);
        r.setOldPIDSegment(PID);
        r.setOrganization("1.3.6.1.4.1.21367.13.20.1000");
        r.setStlContextID("uuid:" + UUID.randomUUID().toString());
        r.setStlMessageID("ID:localhost_" + UUID.randomUUID().toString().replace("-", ""));
        r.setUseCaseID("NZ-11");

        r.setCodes(Arrays.asList(new CodeHolder("204","1.2.3.4.1","Unknown Domain")));

        try {
            Consumer.insertReview(ENDPOINT, r);
            // Filters by a patient id that appears in the PID constant. It takes the first hit, so
            // an empty result throws IndexOutOfBoundsException and the catch turns that into a
            // failure.
            ReviewHolder s = Consumer.findReviews(ENDPOINT, r.getStlMessageID(), r.getStlContextID(), r.getUseCaseID(), null,
                    "0004030426", r.getOrganization(), null, fiveMinutesAgo, fiveMinutesLater).get(0);
            // The id, creation date, last update time and event date are copied from the server's
            // record, so assertEquals compares only the fields the client supplied.
            r.setId(s.getId());
            r.setCreationDate(s.getCreationDate());
            r.setLastUpdateTime(s.getLastUpdateTime());
            r.setEventDate(s.getEventDate());

            assertEquals(r, s);

            s.setUser(UUID.randomUUID().toString());
            s.setState((byte)5);
            s.setNotes("bla bla bla");

            // Only the id, user, state and notes travel in the update. State 5 goes out as the
            // string "5" and Consumer parses it back into a byte.
            Consumer.updateReview(ENDPOINT, s.getId().toString(),s.getUser(), s.getState().toString(), s.getNotes());

            ReviewHolder u = Consumer.findReviews(ENDPOINT, r.getStlMessageID(), r.getStlContextID(), r.getUseCaseID(), null,
                    "0004030426", r.getOrganization(), null,fiveMinutesAgo, fiveMinutesLater).get(0);
            // The server is expected to change the last update time on update, so it is
            // overwritten with the old value before comparing.
            u.setLastUpdateTime(s.getLastUpdateTime());

            assertEquals(s, u);

            Consumer.deleteReview(ENDPOINT, r);

            List<ReviewHolder> rvs = Consumer.findReviews(ENDPOINT, r.getStlMessageID(), r.getStlContextID(), r.getUseCaseID(), null,
                    "0004030426", r.getOrganization(), null, fiveMinutesAgo, fiveMinutesLater);

            // Both a null list and an empty list count as proof that the record is gone.
            assertTrue(rvs == null || rvs.size() == 0);

        } catch (Exception e) {
            e.printStackTrace();

            fail(e.getMessage());
        }
    }

}
