/*
 * DAO that creates SQL queries and persists entities through a named Ebean server, "default"
 * unless the constructor is given a name. createSqlQuery serves the SqlQueryDao base, while save,
 * update and delete hand the entity to the same server.
 */
package py.gov.dncp.ws.framework;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.EbeanServer;
import com.avaje.ebean.SqlQuery;

import py.gov.dncp.ws.exception.DaoException;

public abstract class EbeanDao extends SqlQueryDao {

	private String ebeanServerName; 

	protected EbeanDao() {

		super();	
		this.ebeanServerName = "default";

	}
	
	protected EbeanDao(final String ebeanServer) {
		
		super();
		this.ebeanServerName = ebeanServer;
		
	}	

	@Override
	protected final SqlQuery createSqlQuery(final String sql) {

		// The server is looked up by name on every call instead of being held in a field.
		EbeanServer ebeanSrv = Ebean.getServer(this.ebeanServerName);

		return ebeanSrv.createSqlQuery(sql);

	}

	@Override
	public boolean save(Object entity) throws DaoException {

		try {
			EbeanServer ebeanSrv = Ebean.getServer(this.ebeanServerName);

			ebeanSrv.save(entity);

			// Returns true on success; any failure is rethrown as DaoException, so update, save
			// and delete never return false.
			return true;
		} catch (Exception ex) {

			throw new DaoException(ex);

		}

	}

	@Override
	public boolean update(Object entity) throws DaoException {

		try {
			EbeanServer ebeanSrv = Ebean.getServer(this.ebeanServerName);

			ebeanSrv.update(entity);

			return true;
		} catch (Exception ex) {

			throw new DaoException(ex);

		}

	}

	@Override
	public boolean delete(Object entity) throws DaoException {

		try {
			EbeanServer ebeanSrv = Ebean.getServer(this.ebeanServerName);

			ebeanSrv.delete(entity);
			
			return true;
		} catch (Exception ex) {

			throw new DaoException(ex);
			
		}

	}	

}
