package com.lanbelor.fq.review.persistence.command;

import com.lanbelor.fq.review.persistence.Review;
import com.lanbelor.fq.review.utils.CommandUtils;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;

/**
 *	Classe de persistance des Reviews. 
 */
public class ReviewPersistence {
		
	/**
	 * Both belong to the current transaction. Per the constructor note, instances must never be
	 * shared or kept in static fields.
	 */
	private EntityManager _manager;
	private ArchiveLogMessage _logMessage;
	
	/**
	 * Constructeur. Les classes de persistence doivent être dédiées à la transaction courante
	 * and ne doivent en AUCUN CAS ETRE STATIC. 
	 * 
	 * @param log
	 * @param manager
	 */
	public ReviewPersistence(ArchiveLogMessage log, EntityManager manager) {
		_manager = manager;
		_logMessage = log;
	}
	
	/**
	 * Persist new entity Review.
	 * 
	 * @param review
	 */
	public void storeReview(Review review) {

		long millis =  System.currentTimeMillis();
		
		try {

			_manager.persist(review);
			
			// Any exception from this line, including a null pk, is caught below and reported as a
			// store failure, even though persist already succeeded.
			_logMessage.addInfo(CommandUtils.currentTime()+":[OK]ReviewPersistence.store: persisted new Review with id:"+review.getPk().toString());
			
		}
		catch (Exception e) {			
			
			// Every failure is logged and rethrown as PersistenceException, so callers see only
			// that type. The finally block logs the duration on both paths.
			PersistenceException ce = new PersistenceException(e.getMessage(),e);			

			_logMessage.addError(CommandUtils.currentTime()+":[ERROR]ReviewPersistence.store Error", ce);

			throw ce;			

		}
		finally {
			_logMessage.addInfo(CommandUtils.currentTime()+":[OK]ReviewPersistence.store end in "+(System.currentTimeMillis()-millis)+" ms");			
		}
		
	}
	
	/**
	 * Recherche des entities Review par son  PK.
	 * 
	 * @param pk 
	 * 
	 * @return Review : si trouvé
	 */
	public Review findReview(Integer pk) {
		
		long millis = System.currentTimeMillis();
		
		Review ret = null;
		
		try {
			
			// A null pk returns null without querying the manager.
			if (pk!=null) {			
								
				_logMessage.addInfo(CommandUtils.currentTime()+":[OK]ReviewPersistence.findReview: Searching Review with PK: "+pk.toString());
								
				ret = _manager.find(Review.class, pk);
				
				_logMessage.addInfo(CommandUtils.currentTime()+":[OK]ReviewPersistence.findReview: "+((ret==null)?"NO":"A")+" Review Found with PK: "+pk.toString() );
					
			}
			else {
				
				_logMessage.addInfo(CommandUtils.currentTime()+":[OK]ReviewPersistence.findReview: The provided PK is null, do nothing.");
			}
			
		}
		catch (Exception e) {
			
			PersistenceException ce = new PersistenceException(e.getMessage(),e);			
				
			_logMessage.addError(CommandUtils.currentTime()+":[ERROR]ReviewPersistence.findReview Error", ce);
								
			throw ce;
		}
		finally {
			
			_logMessage.addInfo(CommandUtils.currentTime()+":[OK]ReviewPersistence.findReview end in "+(System.currentTimeMillis()-millis)+" ms");					
		}
		
		return ret; 
		
	}
	
	/**
	 * Recherche des entities Review par paramètres de recherche.
	 * 
	 * @param stlContextID 
	 * @param stlMessageID 
	 * @param useCaseID 
	 * @param user 
	 * @param patientId
	 * @param organization
	 * @param possibleStates
	 * @param startCreationDate
	 * @param endCreationDate
	 * 
	 * @return Collection de ReviewEntity trouvées.
	 */
	public List<Review> findReview(String stlContextID, String stlMessageID, String useCaseID, String user, String patientId, String organization, List<Byte> possibleStates, Date startCreationDate, Date endCreationDate) {
		
		List<Review> ret        = null;
		
		// One query runs per state and the results are concatenated. A null or empty list means no
		// state filter at all.
		if (possibleStates!=null && possibleStates.size()>0) {
			
			ret = new ArrayList<Review>();
			
			for (Byte b : possibleStates) {
				ret.addAll(findReview(stlContextID, stlMessageID, useCaseID, user, patientId, organization, b, startCreationDate, endCreationDate));
			}
			
		}
		else {
			ret = findReview(stlContextID, stlMessageID, useCaseID, user, patientId, organization, (Byte)null, startCreationDate, endCreationDate);
		}
		
		
		return ret;
			
	}
	
	/**
	 * Recherche des entities Review par paramètres de recherche.
	 * 
	 * @param stlContextID 
	 * @param stlMessageID 
	 * @param useCaseID 
	 * @param user 
	 * @param patientId
	 * @param organization
	 * @param state
	 * @param startCreationDate
	 * @param endCreationDate
	 * 
	 * @return Collection de ReviewEntity trouvées.
	 */
	public List<Review> findReview(String stlContextID, String stlMessageID, String useCaseID, String user, String patientId, String organization, Byte state, Date startCreationDate, Date endCreationDate) {
		
		List<Review> ret        = null;
		
		if (patientId!=null) {
			
			ret = new ArrayList<Review>();
			
			// The patient id is searched in each of the three PID segments as "%id^^^%". For
			// example "123" becomes "%123^^^%", which processParameter turns into a LIKE. A review
			// matching in several segments appears once per match.
			ret.addAll( findReview(stlContextID, stlMessageID, useCaseID, user, "%"+patientId+"^^^%", null, null, organization, state, startCreationDate, endCreationDate) );
			ret.addAll( findReview(stlContextID, stlMessageID, useCaseID, user, null, "%"+patientId+"^^^%", null, organization, state, startCreationDate, endCreationDate) );
			ret.addAll( findReview(stlContextID, stlMessageID, useCaseID, user, null, null, "%"+patientId+"^^^%", organization, state, startCreationDate, endCreationDate) );
			
		}
		else {
			
			// No patient id means no condition on any PID segment.
			ret = findReview(stlContextID, stlMessageID, useCaseID, user, null, null, null, organization, state, startCreationDate, endCreationDate);
			
		}
		
		return ret;
			
	}
	
	
	
	
	/**
	 * Recherche des entities Review par paramètres de recherche.
	 * 
	 * @param stlContextID 
	 * @param stlMessageID 
	 * @param useCaseID 
	 * @param user 
	 * @param oldPIDSegment
	 * @param newPIDSegment
	 * @param oldDonorPIDSegment
	 * @param organization
	 * @param state
	 * @param startCreationDate
	 * @param endCreationDate
	 * 
	 * @return Collection de ReviewEntity trouvées.
	 */
	public List<Review> findReview(String stlContextID, String stlMessageID, String useCaseID, String user, String oldPIDSegment, String newPIDSegment, String oldDonorPIDSegment, String organization, Byte state, Date startCreationDate, Date endCreationDate) {
		
		long millis = System.currentTimeMillis();
		
		List<Review>              ret = null;
		
		try {
		
			// Holds bind values keyed "param0", "param1" and so on, in the order conditions are
			// added. Binding is by name, so enumeration order does not matter.
			Hashtable<String,Object> parametersValues = new Hashtable<String, Object>(); 
			
			List<String>       queryParts = new ArrayList<String>();
			
			processParameter("stlContextID", stlContextID , "=", queryParts, parametersValues);
			processParameter("stlMessageID", stlMessageID , "=", queryParts, parametersValues);
			processParameter("oldPIDSegment", oldPIDSegment , "=", queryParts, parametersValues);
			processParameter("newPIDSegment", newPIDSegment , "=", queryParts, parametersValues);
			processParameter("oldDonorPIDSegment", oldDonorPIDSegment , "=", queryParts, parametersValues);
			processParameter("organization", organization , "=", queryParts, parametersValues);
			processParameter("state", state , "=", queryParts, parametersValues);
			// creationDate is added twice with different parameter names, so the start and end
			// bounds both apply.
			processParameter("creationDate", startCreationDate , ">=", queryParts, parametersValues);
			processParameter("creationDate", endCreationDate , "<=", queryParts, parametersValues);
			processParameter("user", user , "=", queryParts, parametersValues);
			processParameter("useCaseID", useCaseID, "=", queryParts, parametersValues); 
							
		    StringBuilder sb = new StringBuilder();

		    sb.append("SELECT r from Review r");
		    
		    if (queryParts.size()>0) {
		    	
		    	// Each part already begins with a space, for example " r.state = :param0", so no
		    	// extra separator is needed.
		    	sb.append(" WHERE"+queryParts.get(0));
		    	
			    for (int i=1;i<queryParts.size();i++) {
			    	sb.append(" AND"+queryParts.get(i));
			    }
		    }
		    
			_logMessage.addInfo(CommandUtils.currentTime()+":[OK]ReviewPersistence.findReview: Searching Review : "+sb.toString());				
		    
			TypedQuery<Review> q = _manager.createQuery(sb.toString(), Review.class);
			

			if (!parametersValues.isEmpty()) { 
				
				Enumeration<String> keys = parametersValues.keys();
				String key;
				Object obj;
				
				while (keys.hasMoreElements()) {
					
					key = keys.nextElement();
					obj = parametersValues.get(key);
					
					_logMessage.addInfo(CommandUtils.currentTime()+":[OK]ReviewPersistence.findReview: Setting Query Parameter["+key+", "+obj+"]");			
					
					q.setParameter(key, obj);					
					
				}
				
			}
	    
		    ret = q.getResultList();
		    	    
		}
		catch (Exception e) {
			
			PersistenceException ce = new PersistenceException(e.getMessage(),e);			
				
			_logMessage.addError(CommandUtils.currentTime()+":[ERROR]ReviewPersistence.findReview Error", ce);
								
			throw ce;
						
		}
		finally {
			_logMessage.addInfo(CommandUtils.currentTime()+":[OK]ReviewPersistence.findReview end in "+(System.currentTimeMillis()-millis)+" ms");			
		}

		return ret;
	}
	
	
	
	/**
	 * Suppression d'une entity Review de la base.
	 * 
	 * @param entityReview 
	 * 
	 * @throws PersistenceException
	 */
	public void removeReview(Review entityReview) throws PersistenceException {
		
		long millis =  System.currentTimeMillis();
		
		try {
			
			if (entityReview!=null) {
			
				_manager.remove(entityReview);
				
				_logMessage.addInfo(CommandUtils.currentTime()+":[OK]ReviewPersistence.removeReview: removed Review:"+entityReview.getPk().toString());
				
			}
			else {

				_logMessage.addInfo(CommandUtils.currentTime()+":[WARN]ReviewPersistence.removeReview: could notremove (null) Review");
				
			}
 
		}
		catch (Exception e) {
			
			PersistenceException ce = new PersistenceException(e.getMessage(),e);			

			_logMessage.addError(CommandUtils.currentTime()+":[ERROR]ReviewPersistence.removeReview Error",ce);							
							
			throw ce;			

		}
		finally {
			
			_logMessage.addFine(CommandUtils.currentTime()+":[OK]ReviewPersistence.removeReview end in "+(System.currentTimeMillis()-millis)+" ms");			
			
		}
		
	}
	
	/**
	 * Ajoute une condition sur la colonne si la valeur est non nulle.
	 * Les '*' en début ou fin de chaîne sont convertis en '%' et la condition devient un LIKE.
	 * 
	 * @param column
	 * @param value
	 * @param operator
	 * @param queryParts
	 * @param parametersValues
	 */
	private static void processParameter(String column, Object value, String operator, List<String> queryParts, Hashtable<String, Object> parametersValues) {
				
		// Null values add no condition, so a null argument means "no filter", not "IS NULL".
		if (value!=null) {
			
			Object v = value;
			
			// Only strings can switch to LIKE. Dates and bytes always keep the operator passed in.
			if (v instanceof String) {
				
				String s = (String)v;
				
				// Leading and trailing '*' become '%'. For example "*abc*" becomes "%abc%" and is
				// then matched with LIKE.
				if (s.startsWith("*")) {
					
					s = s.substring(1, s.length());
					s =	"%"+s;
					
				}
				
				if (s.endsWith("*")) {					
					 s = s.substring(0,s.length()-1);
					 s = s+"%";
				}
				
				// A value that starts or ends with '%' or contains '?' turns any given operator
				// into LIKE, including a value passed with "=".
				if (s.startsWith("%") || s.endsWith("%") || s.contains("?") ) {
					
					v = s;
					operator="LIKE";
				}
				
				
			}
			
			// The key comes from the current map size. Keys are only added here, so each key is
			// unique and follows the order of queryParts.
			String paramKey ="param"+parametersValues.size();			
			// The column name goes into the query text. The value is always bound as a parameter.
			queryParts.add(" r."+column+" "+operator+" :"+paramKey);
			parametersValues.put(paramKey,v);			

		}		
		
	}

}
