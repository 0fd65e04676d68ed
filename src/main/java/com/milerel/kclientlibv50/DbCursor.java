package com.milerel.kclientlibv50;

import java.util.ArrayList;

/**
 * Query cursor over a SqliteDatabase (the project database). open runs a statement and loads all
 * of its result rows at once, every value as text (NULL as ""), so several cursors can be read
 * side by side; the statement is finalised before open returns.
 */
public class DbCursor
{
	SqliteDatabase db;
	ArrayList<String[]> rows = new ArrayList<>();
	int position = 0;
	
	/**
	 * SQLite's message for the last failed open, "" after a successful one.
	 */
	public String lastError = "";
	
	public DbCursor(SqliteDatabase db)
	{
		this.db = db;
	}
	
	// ...................................................
	// open
	// ...................................................
	//
	// returns 	true on success, false with lastError set
	//
	// Runs sql, with each ? bound to the next of params as text, and loads its rows;
	// the cursor is left on the first row
	//
	public boolean open(String sql, String... params)
	{
		long handle = db.handles[0];
		long[] stmt = new long[1];
		int stateCode;
		
		rows.clear();
		position = 0;
		lastError = "";
		// A non-zero result means no statement was made, so there is nothing to finalise.
		if (NativeSqlite3.sqlite3PrepareV2(handle, sql, stmt) != 0)
		{
			lastError = NativeSqlite3.sqlite3Errmsg(handle);
			return false;
		}
		for (int i = 0; i < params.length; i++)
		{
			// SQLite numbers parameters from 1, so params[0] binds the first ?.
			if (NativeSqlite3.sqlite3BindText(stmt[0], i + 1, params[i]) != 0)
			{
				lastError = NativeSqlite3.sqlite3Errmsg(handle);
				NativeSqlite3.sqlite3Finalize(stmt[0]);
				return false;
			}
		}
		stateCode = NativeSqlite3.sqlite3Step(stmt[0]);
		// The column count is read once, so every row array has the same width.
		int columns = NativeSqlite3.sqlite3ColumnCount(stmt[0]);
		// 100 means a row is ready and 101 means the statement is done; any other result is an
		// error and drops the rows read so far, so no partial result is kept.
		while (stateCode == 100)
		{
			String[] row = new String[columns];
			for (int c = 0; c < columns; c++)
			{
				String v = NativeSqlite3.sqlite3ColumnText(stmt[0], c);
				row[c] = (v == null) ? "" : v;
			}
			rows.add(row);
			stateCode = NativeSqlite3.sqlite3Step(stmt[0]);
		}
		if (stateCode != 101)
		{
			lastError = NativeSqlite3.sqlite3Errmsg(handle);
			rows.clear();
		}
		NativeSqlite3.sqlite3Finalize(stmt[0]);
		return stateCode == 101;
	}
	
	// post-open check: a wrong key or a damaged file fails the quick check
	public boolean verify()
	{
		// Also fails when the check returns no rows.
		return open("PRAGMA quick_check") && rows.size() > 0 && rows.get(0)[0].equals("ok");
	}
	
	// before the database closes: moves any write-ahead log into the database file
	public void complete()
	{
		// This runs through open, so it discards any rows loaded before, and a failure only shows
		// in lastError.
		open("PRAGMA wal_checkpoint(TRUNCATE)");
	}
	
	// frees the loaded rows
	public void close()
	{
		rows.clear();
		position = 0;
	}
	
	public int getRowCount()
	{
		return rows.size();
	}
	
	public void moveFirst()
	{
		position = 0;
	}
	
	public void moveNext()
	{
		position++;
	}
	
	public boolean isEof()
	{
		// An empty result is at EOF right away.
		return position >= rows.size();
	}
	
	// the value of column col (0-based) of the current row, as text
	public String get(int col)
	{
		return rows.get(position)[col];
	}
}
