package com.lanbelor.fq.review.persistence.command;

import com.lanbelor.translog.log.obj.STLContentSQL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.melvitro.archive.log.ArchiveLogMessage;

import org.hibernate.EmptyInterceptor;
import org.hibernate.engine.jdbc.internal.BasicFormatterImpl;

/**
 * Intercepteur permettant de récupèrer les SQL passant par Hibernate.
 */
public class SQLInteceptor extends EmptyInterceptor {

	private static final long serialVersionUID = -5752564214888424724L;
	
	private ArchiveLogMessage logMessage;
	
	public SQLInteceptor() {
		super();
	}
	
	public SQLInteceptor(ArchiveLogMessage logger) {
		super();
		this.logMessage = logger;
	}
	
	/**
	 * Called for every statement Hibernate prepares. The SQL is returned unchanged, so execution
	 * is not altered.
	 */
	@Override
	public String onPrepareStatement(String sql) {
		
		addSQL(sql);
		
		return sql;
	}
	
	/**
	 * Records a statement through the same path for callers outside Hibernate's preparation.
	 */
	public void logStatement(String statement) {
		addSQL(statement);
		
	}

	/**
	 * Retourne la <code>logMessage</code>.
	 * 
	 * @return <code>logMessage</code>.
	 */
	public ArchiveLogMessage getLogMessage() {
		return logMessage;
	}

	/**
	 * Definit la <code>logMessage</code>.
	 * 
	 * @param logMessage - <code>logMessage</code> à définir.
	 */
	public void setLogMessage(ArchiveLogMessage logMessage) {
		this.logMessage = logMessage;
	}
	
	/**
	 * Add the SQL statement to the current State log message.
	 *  
	 * @param sql
	 */
	private void addSQL(String sql) {
		// Nothing is recorded unless STL is enabled and a log message is set. The no-argument
		// constructor leaves it null until setLogMessage is called.
		if (ArchiveLogMessage.useSTL() && logMessage!=null && sql!=null) {
			// The SQL is formatted before being stored at TRACE level.
			logMessage.stl().addContent(
					STLLevel.TRACE,
					new STLContentSQL(
							new BasicFormatterImpl().format(sql),
							"SQL Statement")
			);			
		}
		
	}
	
	
	
}
