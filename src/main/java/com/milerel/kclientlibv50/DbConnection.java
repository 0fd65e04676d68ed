package com.milerel.kclientlibv50;

/**
 * The data source that list, radio, chart and table controls query for their rows. Here it is the
 * project database itself (CDadosCarregados.database), SQLite, with no remote server.
 */
public class DbConnection
{
	/**
	 * The text of the last failure.
	 */
	public String lastError = "";
	
	/**
	 * Put before every table name of the query (the prefix given to connect).
	 */
	public String tablePrefix = "";
	
	/**
	 * Table and column names are used as they are, not in double quotes: the prefix may be a
	 * plain name prefix that a quoted name cannot follow.
	 */
	public boolean quoteIdentifiers = false;
	
	/**
	 * SQLite has no "WITH (nolock)" table hints.
	 */
	public boolean useNoLock = false;
	
	/**
	 * SQLite takes LIMIT/OFFSET, so large results are read page by page.
	 */
	public boolean usePaging = true;
	
	/**
	 * One cursor serves every query, so each Execute or table check replaces the rows of the
	 * previous query.
	 */
	DbCursor cursor = new DbCursor(CDadosCarregados.database);
	
	// ...................................................
	// connect
	// ...................................................
	//
	// returns 	true/false (lastError set)
	//
	// Connects to the project database with prefix before the table names; when checkTables is
	// set, each table of tableList (comma separated) and singleTable must be readable
	//
	public boolean connect(String prefix, String tableList, String singleTable, boolean checkTables)
	{
		tablePrefix = prefix;
		// The prefix is stored even when the database is closed and connect fails.
		if (!ReConnect())
		{
			return false;
		}
		if (checkTables)
		{
			// The two lists are joined, so an empty singleTable or a trailing comma leaves an
			// empty name, which is skipped.
			for (String table : (tableList + "," + singleTable).split(","))
			{
				// Limit 0 checks that the table can be read without loading any rows.
				if (!table.trim().equals("") && !cursor.open("Select * From " + prefix + table.trim() + " Limit 0"))
				{
					lastError = cursor.lastError;
					return false;
				}
			}
		}
		return true;
	}
	
	// connects again to the project database with the last settings
	public boolean ReConnect()
	{
		if (!CDadosCarregados.database.isOpen())
		{
			lastError = "The project database is not open!";
			return false;
		}
		// The cursor is pointed at whatever database object the static field holds now.
		cursor.db = CDadosCarregados.database;
		return true;
	}
	
	public boolean Execute(String sql)
	{
		if (!cursor.open(sql))
		{
			lastError = cursor.lastError;
			return false;
		}
		return true;
	}
	
	public int GetRecordCount()
	{
		return cursor.getRowCount();
	}
	
	public void MoveFirst()
	{
		cursor.moveFirst();
	}
	
	public boolean IsEOF()
	{
		return cursor.isEof();
	}
	
	public void MoveNext()
	{
		cursor.moveNext();
	}
	
	public String GetFieldValueString(int col)
	{
		// col is 0-based; calling this at EOF throws.
		return cursor.get(col);
	}
	
	// frees the rows of the last query
	public void FreeConnection()
	{
		cursor.close();
	}
}
