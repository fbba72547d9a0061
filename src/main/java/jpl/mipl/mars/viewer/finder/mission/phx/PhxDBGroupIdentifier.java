package jpl.mipl.mars.viewer.finder.mission.phx;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifierException;

/**
 * Class for obtaining the group identifier for a phoenix image file.
 * This class furnishes the group identifier.  Note: It uses a java system property named phx.db.url to extract
 * the database URL to build a database connection.
 */
public class PhxDBGroupIdentifier implements GroupIdentifier {

	public static final String DB_URL_PROPERTY_NAME = "phx.db.url";
	public static final String DB_DRIVER_PROPERTY_NAME = "phx.db.driver";
	public static final String DB_USER_PROPERTY_NAME = "phx.db.user";
	public static final String DB_PASSWORD_PROPERTY_NAME = "phx.db.pass";
	public static final String DB_DEFAULTS_PROPERTY_NAME = "phx.db.defaults";
	public static final String DEFAULT_DRIVER = "com.mysql.jdbc.Driver";
	
	private static final String DEFAULT_USER = "phxrt";
	private static final String DEFAULT_PASSWORD = "<db-password>";
	
	private static final String TABLE_NAME = "ssiIdh";
	
	protected static final String QUERY_PREFIX = 
		"select img_id_number, source_id, time_tag_s, fileName from ssiIdh where fileName like '";
	protected static final String QUERY_SUFFIX = "'";
	protected static final String TEST_QUERY = "select 1 from ssiIdh";
	
	protected String url;
	protected String driver;
	protected String login;
	protected String password;
	protected MarsImageFileFinder finder;
	protected Connection connection;
	
	
	/**
	 * CTOR.
	 * @exception Exception thrown if the database settings are missing or the database cannot be accessed.
	 */
	public PhxDBGroupIdentifier(MarsImageFileFinder finder) throws Exception {
		this.finder = finder;

		init();
	}
	
	/**
	 * Initialize the group identifier.
	 * @exception Exception thrown if URL to database connection not found.
	 */
	protected void init() throws Exception {

		boolean useDefaults = System.getProperty(DB_DEFAULTS_PROPERTY_NAME) != null;

		// Database URL must be given on the cmd-line, e.g., mysql://db.example/miv2
		//  This one has no default.
		url = System.getProperty(DB_URL_PROPERTY_NAME);
		
		driver = System.getProperty(DB_DRIVER_PROPERTY_NAME, useDefaults ? DEFAULT_DRIVER: null);
		
		// Default, if needed
		login = System.getProperty(DB_USER_PROPERTY_NAME, useDefaults ? DEFAULT_USER : null);
		
		// Default, if needed
		password = System.getProperty(DB_PASSWORD_PROPERTY_NAME, useDefaults ? DEFAULT_PASSWORD : null);

		if (url == null) {
			throw new Exception("No database URL specified for '" + DB_URL_PROPERTY_NAME + "'");
		}
		if (driver == null) {
			throw new Exception("No database driver specified for '" + DB_DRIVER_PROPERTY_NAME + "'");
		}
		if (login == null) {
			throw new Exception("No database user specified for '" + DB_USER_PROPERTY_NAME + "'");
		}

		if (password == null) {
			throw new Exception("No database password specified for '" + DB_PASSWORD_PROPERTY_NAME + "'");
		}
		
		try {
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			throw new Exception("ClassNotFoundException: " + e.getMessage());
		}
		
		testDBAccess();
	}

	
	/**
	 * Test that the database may be accessed with the provided login credentials and that the proper table is accessible.
	 * @exception GroupIdentifierException thrown if the database cannot be accessed, or an error occurs.
	 */
	protected void testDBAccess() throws GroupIdentifierException {

		Connection conn = null;
		ResultSet resultSet = null;

		try {
			// Create a connection to the database server
			conn = DriverManager.getConnection(url,
					login,
					password);

			DatabaseMetaData dbMeta = conn.getMetaData();
			
			resultSet = dbMeta.getTables(null, null, TABLE_NAME, new String[]{"TABLE"});
			
			boolean foundTable = false;
			while (resultSet.next()) {
				String tableName = resultSet.getString("TABLE_NAME");
				if (tableName != null) {
					if (tableName.equals(TABLE_NAME)) {
						foundTable = true;
					}
				}
			}
			if (!foundTable) {
				throw new GroupIdentifierException("Could not access table '" + TABLE_NAME + "'");
			}

		} catch (SQLException sqlEx) {
			System.err.println("SQLException: " + sqlEx.getMessage());
			throw new GroupIdentifierException("SQLException: " + sqlEx.getMessage(), sqlEx);
		}
		
		finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (SQLException sqlEx) {
				System.err.println("SQLException: " + sqlEx.getMessage());
				throw new GroupIdentifierException("SQLException: " + sqlEx.getMessage(), sqlEx);
			}
		}
	}
		
	/**
	 * Get the file's group identifier.
	 * @param filename Path to the file.
	 * @return String representing the file group identifier, if found; null, otherwise.
	 * @exception GroupIdentifierException thrown if the database lookup fails.
	 */
	@Override
	public String getGroupId(String filename) throws GroupIdentifierException {

		File file = new File(filename);
		
		return getGroupIdFromDB(file.getName());
	}
	
	/**
	 * Extract the filename, minus the image type extension.
	 * @param filename Filename of interest.
	 * @return String filename.
	 */
	protected String extractFilenameRegex(String filename) {
		String regex = null;
		
		if (filename.indexOf(".") != -1) {
			int index = filename.indexOf(".");
			String substr = filename.substring(0, index);
			regex = substr + ".%";
		}
		else {
			regex = filename;
		}
		
		return regex;
	}
	
	/**
	 * Get the group identifier from the database.
	 * @param filename File name to query for.
	 * @return String representing the image group id/product id.
	 * @exception GroupIdentifierException thrown if error occurs.
	 */
	protected String getGroupIdFromDB(String filename) throws GroupIdentifierException {

		String groupId = null;

		String query = createQuery(filename);
		ResultSet rs = null;
		Statement stmt = null;
		
		try {
			if (connection == null || connection.isClosed()) {
				connection = DriverManager.getConnection(url,
						login,
						password);
			}

			stmt = connection.createStatement();
			
			rs = stmt.executeQuery(query);

			while (rs.next()) {
				String imgId = rs.getString("img_id_number");
				rs.getString("source_id");
				rs.getString("time_tag_s");
				rs.getString("fileName");
				groupId = imgId;
			}

		} catch (SQLException sqlEx) {
			System.err.println("SQLException: " + sqlEx.getMessage());
			throw new GroupIdentifierException("SQLException: " + sqlEx.getMessage(), sqlEx);
		}
		
		finally {
			try {
				if (rs != null) {
					rs.clearWarnings();
					rs.close();
				}
				if (stmt != null) {
					stmt.clearWarnings();
					stmt.close();
				}
				if (connection != null) {
					connection.clearWarnings();
				}

			} catch (SQLException sqlEx) {
				sqlEx.printStackTrace();
			}

			// close the db connection after each lookup.
			close();
			

		}
		
		return groupId;
	}
	
	/**
	 * Create the query string.
	 * @param filename Filename to search for.
	 * @return String representing the query.
	 */
	protected String createQuery(String filename) {
		
		String regex = extractFilenameRegex(filename);
		// escape backslashes and quotes so the filename cannot end the SQL string literal
		regex = regex.replace("\\", "\\\\").replace("'", "''");
		return QUERY_PREFIX + regex + QUERY_SUFFIX; 
	}

	/**
	 * Close any open DB connections.
	 * @exception GroupIdentifierException thrown if error occurs.
	 * */
	
	public void close() throws GroupIdentifierException {
		
		try {
			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
		}
		catch(SQLException sqlEx) {
			throw new GroupIdentifierException("SQLException: " + sqlEx.getMessage(), sqlEx);
		}
	}
		
	/**
	 * Main used for testing.
	 * @param args Command-line arguments: <full path to image file>
	 */
	public static void main(String[] args) {
		
		String filename = args[0];
		File file = new File(filename);
		file.canRead();
		
		MarsImageFileFinder finder = null;
		try {
			finder = new PhxFlatImageFileFinder(file.getParent());
		}
		catch(FileFinderException ffEx) {
			ffEx.printStackTrace();
			System.exit(1);
		}
		String groupId = finder.getGroupId(file.getAbsolutePath());

		System.out.println("Group Id = " + groupId);
		
	}	

}
