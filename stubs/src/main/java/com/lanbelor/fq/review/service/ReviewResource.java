/*
 * Stand-in for the FQ review REST service, which the product does not ship: the resource that
 * com.lanbelor.fq.review.client.Consumer talks to, at <base>/FQReview, in JSON. GET searches with
 * the Consumer's query parameters, POST stores (201 and the new review's Location), PUT /{id}
 * updates user, state and notes (200), DELETE /{id} removes (204); an unknown id gives 404 and a
 * missing required field 400 with the bean's message. Each request runs the review bean's
 * EntityManager form on a new EntityManager of the host's factory. A JAX-RS runtime hosts it (the
 * tests use Jersey's JDK HTTP container).
 */
package com.lanbelor.fq.review.service;

import com.lanbelor.fq.review.client.DateAdapter;
import com.lanbelor.fq.review.client.ReviewHolder;
import com.lanbelor.fq.review.interfaces.Review;
import com.lanbelor.fq.review.interfaces.ReviewManager;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("FQReview")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ReviewResource {

	private static final Action ACTION = new Action("FQ_REVIEW");

	private final ReviewManager reviews;

	private final EntityManagerFactory factory;

	public ReviewResource(ReviewManager reviews, EntityManagerFactory factory) {
		this.reviews = reviews;
		this.factory = factory;
	}

	@GET
	public List<Review> find(@QueryParam("stlMessageID") String stlMessageID, @QueryParam("stlContextID") String stlContextID,
			@QueryParam("useCaseID") String useCaseID, @QueryParam("user") String user, @QueryParam("patientId") String patientId,
			@QueryParam("organization") String organization, @QueryParam("state") List<Byte> states,
			@QueryParam("startCreationDate") String startCreationDate, @QueryParam("endCreationDate") String endCreationDate) throws Exception {
		return call("find", (log, manager) -> reviews.findReview(log, manager, stlContextID, stlMessageID, useCaseID, user, patientId,
				organization, states, DateAdapter.toDate(startCreationDate), DateAdapter.toDate(endCreationDate)));
	}

	@POST
	public Response insert(ReviewHolder review, @Context UriInfo uri) throws Exception {
		Integer pk = call("insert", (log, manager) -> reviews.storeReview(log, manager, review));
		if (pk == null)
			return Response.serverError().entity("the review was not stored").type(MediaType.TEXT_PLAIN).build();
		return Response.created(uri.getAbsolutePathBuilder().path(pk.toString()).build()).build();
	}

	@PUT
	@Path("{id}")
	public Response update(@PathParam("id") int id, ReviewHolder review) throws Exception {
		review.setId(id);
		return call("update", (log, manager) -> reviews.updateReview(log, manager, review)) != null ? Response.ok().build() : notFound(id);
	}

	@DELETE
	@Path("{id}")
	public Response delete(@PathParam("id") int id) throws Exception {
		ReviewHolder review = new ReviewHolder();
		review.setId(id);
		return call("delete", (log, manager) -> reviews.deleteReview(log, manager, review)) ? Response.noContent().build() : notFound(id);
	}

	private static Response notFound(int id) {
		return Response.status(Response.Status.NOT_FOUND).entity("no review " + id).type(MediaType.TEXT_PLAIN).build();
	}

	private <T> T call(String operation, Operation<T> op) throws Exception {
		ArchiveLogMessage log = new ArchiveLogMessage(ACTION, "FQReview " + operation);
		EntityManager manager = factory.createEntityManager();
		try {
			return op.run(log, manager);
		}
		catch (IllegalArgumentException e) {
			throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).type(MediaType.TEXT_PLAIN).build());
		}
		finally {
			manager.close();
			log.log();
		}
	}

	private interface Operation<T> {
		T run(ArchiveLogMessage log, EntityManager manager) throws Exception;
	}
}
