/*
 * Wraps one JDBC connection to the archive database and turns server DTOs into SQL through their
 * handles. create must run before any other method, and remove closes the connection;
 * DtoSqlFetcher prepares its query on the same connection. Inserts and updates write fields 1
 * upward, skipping indexes whose definition is null, and use field 0 only for the key or the where
 * clause. Values always travel as statement parameters, in column order.
 */
package com.melvitro.dto.base.connect;

import com.melvitro.cfg.db.DataSourceCfg;
import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.DtoHandle;
import com.melvitro.dto.filter.Filter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

/**
 * One connection to the archive database, given by the settings (system properties) 'ArchiveDB'
 * (the JDBC URL), 'ArchiveDBUser' and 'ArchiveDBPassword'. Each write takes the vector of
 * handles that may store the DTO and uses the first one made for its type; field index 0 is the
 * primary key, which the database assigns on insert.
 */
public class DtoConnect {

	/**
	 * Package-private so that DtoSqlFetcher, in the same package, reaches it through prepare; null
	 * before create and after remove.
	 */
	Connection con;

	public void create() throws Exception {
		DataSourceCfg ds = DataSourceCfg.archive();
		con = DriverManager.getConnection(ds.getDatasource(), ds.getUser(), ds.getPassword());
	}

	/** kind: 1 for the forward queue, 2 for reports and logs; both are in the archive database */
	public void create(int kind) throws Exception {
		create();
	}

	public void remove() throws Exception {
		if (con != null)
			con.close();
		// Cleared so that a second remove does nothing.
		con = null;
	}

	private DtoHandle handleFor(DtoBase dto, Vector handles) throws Exception {
		for (int i = 0; i < handles.size(); i++) {
			DtoHandle h = (DtoHandle) handles.get(i);
			// Vector order decides: the first handle whose class accepts the DTO, subclasses
			// included, wins, so a handle for a superclass placed earlier hides a more specific
			// one.
			if (h.getDtoClass().isInstance(dto))
				return h;
		}
		throw new Exception("DtoConnect: no handle for " + dto.getClass().getName());
	}

	PreparedStatement prepare(DtoHandle h, String sql, boolean keys) throws Exception {
		// Logged before preparing, so a statement that fails to prepare still shows its SQL.
		if (h.getOutPutListener() != null)
			h.getOutPutListener().fine("DtoConnect SQL: " + sql);
		// Asks the driver for generated keys only when keys is true, which only insert needs.
		return keys ? con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : con.prepareStatement(sql);
	}

	/** Inserts the DTO's fields and sets its primary key to the one the database gave. */
	public void insert(DtoBase dto, Vector handles) throws Exception {
		DtoHandle h = handleFor(dto, handles);
		DTOFieldDef[] defs = h.getFieldDefs();
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		ArrayList<Object> values = new ArrayList<Object>();
		// Index 0 is left out so that the database assigns the key. Example: defs for the key,
		// "name", null and "created" give "insert into T (name,created) values (?,?)" with the
		// values of fields 1 and 3.
		for (int i = 1; i < defs.length; i++) {
			if (defs[i] == null)
				continue;
			// An empty values list marks the first column, so commas go only between columns.
			cols.append(values.isEmpty() ? "" : ",").append(defs[i].getDbname());
			marks.append(values.isEmpty() ? "?" : ",?");
			values.add(dto.getValue(i));
		}
		PreparedStatement st = prepare(h, "insert into " + h.getDbtable() + " (" + cols + ") values (" + marks + ")", true);
		try {
			for (int i = 0; i < values.size(); i++)
				st.setObject(i + 1, values.get(i));
			st.executeUpdate();
			ResultSet rs = st.getGeneratedKeys();
			// If the driver returns no key row, field 0 keeps whatever it held.
			if (rs.next())
				dto.setValue(0, rs.getLong(1));
		} finally {
			st.close();
		}
	}

	/** Writes every field of the DTO to the row of its primary key. */
	public void updateWithPk(DtoBase dto, Vector handles) throws Exception {
		DtoHandle h = handleFor(dto, handles);
		DTOFieldDef[] defs = h.getFieldDefs();
		StringBuilder sets = new StringBuilder();
		ArrayList<Object> values = new ArrayList<Object>();
		// Every defined field is written, so a null value in the DTO sets the column to NULL.
		for (int i = 1; i < defs.length; i++) {
			if (defs[i] == null)
				continue;
			sets.append(values.isEmpty() ? "" : ",").append(defs[i].getDbname()).append("=?");
			values.add(dto.getValue(i));
		}
		// Added last because the key's placeholder follows all the set placeholders.
		values.add(dto.getValue(0));
		execute(h, "update " + h.getDbtable() + " set " + sets + " where " + defs[0].getDbname() + "=?", values);
	}

	public void updateWithPks(ArrayList dtos, Vector handles) throws Exception {
		// Each DTO runs as its own statement; the first failure stops the loop after the earlier
		// statements have already run.
		for (int i = 0; i < dtos.size(); i++)
			updateWithPk((DtoBase) dtos.get(i), handles);
	}

	public void deleteWithPk(DtoBase dto, Vector handles) throws Exception {
		DtoHandle h = handleFor(dto, handles);
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(dto.getValue(0));
		execute(h, "delete from " + h.getDbtable() + " where " + h.getFieldDef(0).getDbname() + "=?", values);
	}

	public void deleteWithPks(ArrayList dtos, Vector handles) throws Exception {
		for (int i = 0; i < dtos.size(); i++)
			deleteWithPk((DtoBase) dtos.get(i), handles);
	}

	/** the number of rows the filter finds in the handle's table */
	public int count(Filter f, DtoHandle h) throws Exception {
		ArrayList<Object> params = new ArrayList<Object>();
		// The filter's SQL becomes a subquery aliased c, so any select it builds can be counted,
		// and params fill its placeholders in order.
		PreparedStatement st = prepare(h, "select count(*) from (" + f.getSql(params) + ") c", false);
		try {
			for (int i = 0; i < params.size(); i++)
				st.setObject(i + 1, params.get(i));
			ResultSet rs = st.executeQuery();
			// count(*) always yields one row, so the result of next is not checked.
			rs.next();
			return rs.getInt(1);
		} finally {
			st.close();
		}
	}

	private void execute(DtoHandle h, String sql, ArrayList<Object> values) throws Exception {
		PreparedStatement st = prepare(h, sql, false);
		try {
			// JDBC parameters are numbered from 1, hence i + 1.
			for (int i = 0; i < values.size(); i++)
				st.setObject(i + 1, values.get(i));
			st.executeUpdate();
		} finally {
			st.close();
		}
	}
}
