/*
 * Static client helpers that call a review REST resource over the JAX-RS client API and exchange
 * JSON. A search turns each non-null filter into a query parameter, sends a GET and reads the body
 * as a list of ReviewHolder. An update sends a PUT to the endpoint plus the id as a path segment.
 * An insert sends a POST and returns the Location header. A delete sends a DELETE to the endpoint
 * plus the id. Each call builds its own Client from ClientBuilder, and no state is shared between
 * calls. Update, insert and delete turn an unexpected HTTP status into an Exception that carries
 * the status and the response body.
 */
package com.lanbelor.fq.review.client;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

public class Consumer {

    public static List<ReviewHolder> findReviews(String endpoint, String stlMessageID, String stlContextID, String useCaseID, String user,
					 String patientId, String organization, List<String> possibleStates, Date startCreationDate,
					 Date endCreationDate)
	throws Exception
    {
	// Hashtable rejects null values, so only filters that were given are put. Each value is a list
	// so that one key can produce several query parameters.
	Hashtable<String, List<Object>> params = new Hashtable<String, List<Object>>();

	if(stlMessageID != null)
	    params.put("stlMessageID", Arrays.asList(stlMessageID));

	if(stlContextID != null)
	    params.put("stlContextID", Arrays.asList(stlContextID));

	if(useCaseID != null)
	    params.put("useCaseID", Arrays.asList(useCaseID));

	if(user != null)
	    params.put("user", Arrays.asList(user));

	if(patientId != null)
	    params.put("patientId", Arrays.asList(patientId));

	if(organization != null)
	    params.put("organization", Arrays.asList(organization));

	// The states are copied into an ArrayList of Object because a List of String cannot be stored
	// where a List of Object is expected. They are sent under the key "state".
	if(possibleStates != null)
	    params.put("state", new ArrayList<Object>(possibleStates));

	// Dates travel as text made by DateAdapter.toString, so the server must parse the same form.
	if(startCreationDate != null)
	    params.put("startCreationDate", Arrays.asList(DateAdapter.toString(startCreationDate)));

	if(endCreationDate != null)
	    params.put("endCreationDate", Arrays.asList(DateAdapter.toString(endCreationDate)));

	return findReviews(endpoint, params);
    }

    /**
     * Each value in a key's list becomes a repeated parameter, so "state" with ["1","5"] gives
     * "?state=1&state=5". Keys follow Hashtable enumeration order, not the order in which they
     * were put.
     */
    public static List<ReviewHolder> findReviews(String endpoint, Hashtable<String, List<Object>> params)
	throws Exception
    {
	WebTarget resource = ClientBuilder.newClient().target(endpoint);

	if(params != null)
	    {
		Enumeration<String> keys = params.keys();

		while(keys.hasMoreElements())
		    {
			String key = keys.nextElement();

			Iterator<?> vals = params.get(key).iterator();

			while( vals.hasNext() )
			    resource = resource.queryParam(key, vals.next());
		    }
	    }

	Invocation.Builder request = resource.request();

	request.accept("application/json");

	Response response = request.get();

	// The anonymous GenericType subclass keeps the List<ReviewHolder> type argument available at
	// runtime, so the reader can decode each JSON element as a ReviewHolder.
	return response.readEntity(new GenericType<List<ReviewHolder>>() {});
    }

    public static void updateReview(String endpoint, String id, String user, String status, String notes)
	throws Exception
    {
	WebTarget resource = ClientBuilder.newClient().target(endpoint);

	ReviewHolder r = new ReviewHolder();

	// A non-numeric id throws NumberFormatException here, before any request is sent.
	r.setId(Integer.parseInt(id));
	r.setUser(user);
	// A null status stays null. Otherwise it must parse within byte range -128..127, so "300"
	// throws.
	r.setState( (status == null ? null : Byte.parseByte(status)) );
	r.setNotes(notes);

	Response response = resource.path(id).request().accept("application/json").put(Entity.json(r), Response.class);

	int httpCode = response.getStatus();

	// Only 200 counts as success, so a 204 reply would also throw.
	if( httpCode != HttpURLConnection.HTTP_OK )
	    {
		String msg = response.readEntity(String.class);

		throw new Exception( String.format("HTTP %d Error: %s", httpCode, msg) );
	    }
    }

    public static URI insertReview(String endpoint, ReviewHolder r)
	throws Exception
    {
	WebTarget resource = ClientBuilder.newClient().target(endpoint);

	Response response = resource.request("application/json").accept("application/json").post(Entity.json(r), Response.class);

	int httpCode = response.getStatus();

	// Only 201 Created counts as success.
	if( httpCode != HttpURLConnection.HTTP_CREATED )
	    {
		String msg = response.readEntity(String.class);

		throw new Exception( String.format("HTTP %d Error: %s", httpCode, msg) );
	    }

	// Returns null when the response carries no Location header.
	return response.getLocation();
    }

    public static URI deleteReview(String endpoint, ReviewHolder r)
	throws Exception
    {
	// Any of 200, 202 or 204 is accepted as a successful delete.
	List<Integer> possibleHttpCodes = Arrays.asList(HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_ACCEPTED,
							HttpURLConnection.HTTP_NO_CONTENT);

	WebTarget resource = ClientBuilder.newClient().target(endpoint);

	Response response = resource.path(String.valueOf(r.getId())).request("application/json").accept("application/json").delete();

	int httpCode = response.getStatus();

	if( !possibleHttpCodes.contains(httpCode) )
	    {
		String msg = response.readEntity(String.class);

		throw new Exception( String.format("HTTP %d Error: %s", httpCode, msg) );
	    }

	// Returns null when the response carries no Location header.
	return response.getLocation();
    }

}
