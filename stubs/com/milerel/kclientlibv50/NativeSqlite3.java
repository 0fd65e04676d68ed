package com.milerel.kclientlibv50;

// Stand-in for NativeSqlite3, the app's JNI binding to its own native SQLite build (one with a
// cipher: sqlite3_key / sqlite3_rekey and a built-in project key), which is not here. It hands on
// to org.xerial sqlite-jdbc. Handles stay numbers as in the native binding: each open connection,
// prepared statement and backup gets a long id mapped to its JDBC object; 0 is no handle.
// Result codes are SQLite's: 0 OK, 1 ERROR, 100 ROW, 101 DONE.
// There is no cipher here: a key it cannot apply is refused with SQLITE_ERROR.
// Backups go through sqlite-jdbc's "backup ... to" / "restore ... from" commands, done in one step.

import org.sqlite.SQLiteConnection;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class NativeSqlite3
{
	static final int SQLITE_OK = 0;
	static final int SQLITE_ERROR = 1;
	static final int SQLITE_ROW = 100;
	static final int SQLITE_DONE = 101;
	
	static final AtomicLong nextHandle = new AtomicLong(1);
	static final Map<Long, Connection> connections = new ConcurrentHashMap<>();
	static final Map<Long, String> paths = new ConcurrentHashMap<>();
	static final Map<Long, String> errors = new ConcurrentHashMap<>();
	static final Map<Long, Stmt> statements = new ConcurrentHashMap<>();
	static final Map<Long, Backup> backups = new ConcurrentHashMap<>();
	
	// a prepared statement and, once stepped, its result rows
	static class Stmt
	{
		long db;
		PreparedStatement ps;
		ResultSet rs;
		boolean executed;
	}
	
	// a backup of srcName of the source connection into destName of the destination connection
	static class Backup
	{
		long src, dest;
		String srcName, destName;
		int pageCount, remaining = -1;
		int result = SQLITE_OK;
	}
	
	// the SQLite result code of a failure, and its message kept for sqlite3Errmsg
	static int fail(long db, SQLException e)
	{
		errors.put(db, e.getMessage() == null ? "SQL error" : e.getMessage());
		return e.getErrorCode() != 0 ? e.getErrorCode() : SQLITE_ERROR;
	}
	
	// opens (or creates) the database file; the connection handle is written to outHandle[0]
	public static int sqlite3Open(String path, long[] outHandle)
	{
		// SQLite hands back a connection handle even when opening fails; here a failure leaves 0
		// and records no message.
		outHandle[0] = 0;
		try
		{
			Connection c = DriverManager.getConnection("jdbc:sqlite:" + path);
			long h = nextHandle.getAndIncrement();
			connections.put(h, c);
			paths.put(h, new File(path).getAbsolutePath());
			outHandle[0] = h;
			return SQLITE_OK;
		} catch (SQLException e) {
			return e.getErrorCode() != 0 ? e.getErrorCode() : SQLITE_ERROR;
		}
	}
	
	// closes the connection; a 0 handle is a no-op, as in SQLite
	public static int sqlite3Close(long db)
	{
		// SQLite's close returns SQLITE_BUSY and keeps the connection while statements or backups
		// are unfinished; this stub closes regardless.
		Connection c = connections.remove(db);
		paths.remove(db);
		errors.remove(db);
		if (c == null)
		{
			return SQLITE_OK;
		}
		try
		{
			c.close();
			return SQLITE_OK;
		} catch (SQLException e) {
			return e.getErrorCode() != 0 ? e.getErrorCode() : SQLITE_ERROR;
		}
	}
	
	// without a cipher only the empty key (no key) can be applied
	public static int sqlite3Key(long db, String key)
	{
		if (!connections.containsKey(db))
		{
			return SQLITE_ERROR;
		}
		if (key == null || key.equals(""))
		{
			return SQLITE_OK;
		}
		errors.put(db, "no cipher available: the key cannot be applied");
		return SQLITE_ERROR;
	}
	
	// the built-in project key lives in the native library, which is not here
	public static int sqlite3KeyPrj(long db)
	{
		errors.put(db, "no cipher available: the project key cannot be applied");
		return SQLITE_ERROR;
	}
	
	// without a cipher the database can only stay without a key
	public static int sqlite3Rekey(long db, String newKey)
	{
		return sqlite3Key(db, newKey);
	}
	
	public static int sqlite3BusyTimeout(long db, int ms)
	{
		try
		{
			((SQLiteConnection) connections.get(db)).setBusyTimeout(ms);
			return SQLITE_OK;
		} catch (SQLException e) {
			return fail(db, e);
		}
	}
	
	// The app's own SQL functions are compiled into the native library and not known here, so
	// none are registered; it succeeds for an open connection.
	public static boolean RegisterUserFunctions(long db)
	{
		return connections.containsKey(db);
	}
	
	// Argument order as the callers use it: source connection and schema, then destination
	// connection and schema. Returns the backup handle, 0 on failure.
	public static long sqlite3BackupInit(long srcDb, String srcName, long destDb, String destName)
	{
		if (!connections.containsKey(srcDb) || !connections.containsKey(destDb))
		{
			return 0;
		}
		Backup b = new Backup();
		b.src = srcDb;
		b.srcName = srcName;
		b.dest = destDb;
		b.destName = destName;
		long h = nextHandle.getAndIncrement();
		backups.put(h, b);
		return h;
	}
	
	// Copies the whole database on the first step (sqlite-jdbc copies in one call), whatever
	// nPages asks: 101 when done, else the error code.
	public static int sqlite3BackupStep(long bk, int nPages)
	{
		Backup b = backups.get(bk);
		if (b.remaining == 0 || b.result != SQLITE_OK)
		{
			return b.remaining == 0 ? SQLITE_DONE : b.result;
		}
		try
		{
			try (Statement st = connections.get(b.src).createStatement();
				 ResultSet rs = st.executeQuery("PRAGMA \"" + b.srcName + "\".page_count"))
			{
				b.pageCount = rs.next() ? rs.getInt(1) : 0;
			}
			b.remaining = b.pageCount;
			if (b.destName.equals("main"))
			{
				// write the source schema into the destination file
				try (Statement st = connections.get(b.src).createStatement())
				{
					st.executeUpdate("backup \"" + b.srcName + "\" to \"" + paths.get(b.dest) + "\"");
				}
			} else if (b.srcName.equals("main")) {
				// read the source file into the destination schema
				try (Statement st = connections.get(b.dest).createStatement())
				{
					st.executeUpdate("restore \"" + b.destName + "\" from \"" + paths.get(b.src) + "\"");
				}
			} else {
				// sqlite-jdbc copies between a schema and a whole file only
				throw new SQLException("backup between two attached schemas is not supported", null, SQLITE_ERROR);
			}
			b.remaining = 0;
			return SQLITE_DONE;
		} catch (SQLException e) {
			b.result = fail(b.dest, e);
			return b.result;
		}
	}
	
	public static int sqlite3BackupPagecount(long bk)
	{
		return backups.get(bk).pageCount;
	}
	
	public static int sqlite3BackupRemaining(long bk)
	{
		Backup b = backups.get(bk);
		return b.remaining < 0 ? 0 : b.remaining;
	}
	
	// frees the backup; returns the error of its steps, 0 if none
	public static int sqlite3BackupFinish(long bk)
	{
		Backup b = backups.remove(bk);
		return b == null ? SQLITE_OK : b.result;
	}
	
	// compiles sql on the connection; the statement handle is written to outStmt[0]
	public static int sqlite3PrepareV2(long db, String sql, long[] outStmt)
	{
		outStmt[0] = 0;
		Connection c = connections.get(db);
		if (c == null)
		{
			errors.put(db, "the database is not open");
			return SQLITE_ERROR;
		}
		try
		{
			Stmt s = new Stmt();
			s.db = db;
			s.ps = c.prepareStatement(sql);
			long h = nextHandle.getAndIncrement();
			statements.put(h, s);
			outStmt[0] = h;
			return SQLITE_OK;
		} catch (SQLException e) {
			return fail(db, e);
		}
	}
	
	// binds text to the parameter at index (1-based)
	public static int sqlite3BindText(long stmt, int index, String value)
	{
		Stmt s = statements.get(stmt);
		try
		{
			s.ps.setString(index, value);
			return SQLITE_OK;
		} catch (SQLException e) {
			return fail(s.db, e);
		}
	}
	
	// runs the statement on the first call; 100 while a row is there, 101 when done
	public static int sqlite3Step(long stmt)
	{
		Stmt s = statements.get(stmt);
		try
		{
			if (!s.executed)
			{
				s.executed = true;
				if (s.ps.execute())
				{
					s.rs = s.ps.getResultSet();
				}
			}
			// After 101, SQLite's step resets and runs the statement again; here it stays done and
			// gives 101 on each later call.
			return (s.rs != null && s.rs.next()) ? SQLITE_ROW : SQLITE_DONE;
		} catch (SQLException e) {
			return fail(s.db, e);
		}
	}
	
	public static int sqlite3ColumnCount(long stmt)
	{
		Stmt s = statements.get(stmt);
		try
		{
			return s.ps.getMetaData().getColumnCount();
		} catch (SQLException e) {
			fail(s.db, e);
			return 0;
		}
	}
	
	// the value of column col (0-based) of the current row as text, null for NULL
	public static String sqlite3ColumnText(long stmt, int col)
	{
		Stmt s = statements.get(stmt);
		try
		{
			return s.rs.getString(col + 1);
		} catch (SQLException e) {
			fail(s.db, e);
			return null;
		}
	}
	
	public static int sqlite3Finalize(long stmt)
	{
		// SQLite's finalize returns the error of the statement's last step if that step failed;
		// here only a failure to close is reported.
		Stmt s = statements.remove(stmt);
		if (s == null)
		{
			return SQLITE_OK;
		}
		try
		{
			s.ps.close();
			return SQLITE_OK;
		} catch (SQLException e) {
			return fail(s.db, e);
		}
	}
	
	// the message of the last failure on the connection
	public static String sqlite3Errmsg(long db)
	{
		String m = errors.get(db);
		return m == null ? "not an error" : m;
	}
}
