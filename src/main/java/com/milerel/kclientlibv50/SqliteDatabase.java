package com.milerel.kclientlibv50;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import java.io.File;

public class SqliteDatabase
{
	/**
	 * This flag is not read in this class.
	 */
	public boolean autoClose = true;
	
	// class variables
	public String dbName = "";
	String filePath = "";
	public boolean verifyOnOpen = false;
	boolean opened = false;
	volatile boolean cancelled;
	volatile boolean reportProgress;
	/**
	 * Single-element array so the native open can write the connection handle; 0 means none.
	 */
	long[] handles = new long[1];
	String key = "";
	int busyTimeout = 1000;
	boolean usePrjKey = false;
	
	// Constructor
	public SqliteDatabase()
	{
		handles[0] = 0;
	}
	
	// ...................................................
	// backupTo
	// ...................................................
	//
	// returns 	true/false
	//
	//		copies this database to or from the file tempFileName
	//
	boolean backupTo(String mainSchemaName, String tempFileName, boolean fastMode, boolean toDisk, boolean providedKey, String newKey)
	{
		// local vars
		long v;
		int stateCode;
		String theKey;
		long[] dbValue = new long[1];
		PowerManager.WakeLock wl = null;
		
		cancelled = false;
		
		// Create-open our tempfile
		dbValue[0] = 0;
		stateCode = NativeSqlite3.sqlite3Open(tempFileName, dbValue);
		
		// failure?
		if (stateCode != 0)
		{
			// The handle may be set even on a failed open, so it is still closed.
			NativeSqlite3.sqlite3Close(dbValue[0]);			
			return false;
		}
		
		// get the key
		if (providedKey)
		{
			// use
			theKey = newKey;
		} else {
			theKey = key;
		}
		
		// key this new db
		stateCode = NativeSqlite3.sqlite3Key(dbValue[0], theKey);
		
		// failure?
		if (stateCode != 0)
		{
			NativeSqlite3.sqlite3Close(dbValue[0]);
			return false;
		}
		
		// backup main to tempfile
		String theMain;
		// An empty schema name defaults to "main".
		if (mainSchemaName.equals(""))
		{
			theMain = "main";
		}else {
			theMain = mainSchemaName;
		}
		//
		if (toDisk)
		{
			v = NativeSqlite3.sqlite3BackupInit(this.handles[0], theMain, dbValue[0], "main");
		} else { // from disk
			v = NativeSqlite3.sqlite3BackupInit(dbValue[0], "main", this.handles[0], theMain);
		}
		
		// failure?
		if (v == 0)
		{
			NativeSqlite3.sqlite3Close(dbValue[0]);
			if (toDisk == true)
			{
				File F = new File(tempFileName);
				F.delete();				
			}
			return false;
		}
		
		// Perform the backup
		if (fastMode)
		{ 
			//FASTMODE
			// move 2 pages at a time
			stateCode = NativeSqlite3.sqlite3BackupStep(v, 2);
		} else { 
			//SLOWMODE
			// move 100 pages at a time
			stateCode = NativeSqlite3.sqlite3BackupStep(v, 100);
		}
		
		// keep the device awake during the backup
		Activity mainActivity = CDadosCarregados.firstForm;
		if (mainActivity != null)
		{
			try {
				// obtain a wake lock
				PowerManager pm = (PowerManager)(mainActivity.getSystemService(Context.POWER_SERVICE));
				
				// success?
				if (pm != null)
				{
					wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Backup");
					wl.acquire();
				}
			} catch (Exception EX) {
			}
		}
		
		// Keep doing steps while OK (0), BUSY (5) or LOCKED (6); cancelling only applies when restoring
		while ((stateCode == 0 || stateCode == 5 || stateCode == 6) && (toDisk || !cancelled))
		{
			
			// sleep 10 ms in fast mode, 1 ms otherwise
			if (fastMode)
			{
				CUtil.Sleep(10);
			} else {
				CUtil.Sleep(1);
			}
			
			// progress?
			if ( reportProgress )
			{
				
				// Progress results are discarded here; the calls only query the backup.
				NativeSqlite3.sqlite3BackupPagecount( v );								
				NativeSqlite3.sqlite3BackupRemaining( v );
			}
			
			// next iteration
			if (fastMode)
			{
				stateCode = NativeSqlite3.sqlite3BackupStep(v, 2);
			} else {
				stateCode = NativeSqlite3.sqlite3BackupStep(v, 100);
			}
		}
		
		// let phone sleep again
		if (wl != null)
		{
			wl.release();		
		}
		
		// if we're not 'backup complete' (101), we have failed
		if (stateCode != 101)
		{
			
			// Close backup
			NativeSqlite3.sqlite3BackupFinish(v);
			
			// Close source
			NativeSqlite3.sqlite3Close(dbValue[0]);
			
			// if to disk, we attempted to create it, so we must remove it
			if ( toDisk == true )
			{
				File F = new File(tempFileName);
				F.delete();
			}			
			return false;
			
		} else {
			// attempt to close backup
			if (NativeSqlite3.sqlite3BackupFinish(v) != 0)
			{
				
				// Close source
				NativeSqlite3.sqlite3Close(dbValue[0]);
				
				// if to disk, we attempted to create it, so we must remove it
				if ( toDisk == true )
				{
					File F = new File(tempFileName);
					F.delete();
				}
				return false;
			}
		}
		
		// close temp file
		NativeSqlite3.sqlite3Close(dbValue[0]);
		
		// else we are ok
		return true;
	}
	
	// ...................................................
	// copyFrom()
	// ...................................................
	//
	// returns 	boolean
	//
	public boolean copyFrom(
			String mainSchemaName,  	// e.g. main/attached db name
			SqliteDatabase srcFile,  		// source database
			String srcSchemaName )  // e.g. main/attached db name
	{
		
		long v;
		int stateCode;
		
		cancelled = false;
		
		// attempt to provide the database key source
		if (NativeSqlite3.sqlite3KeyPrj( srcFile.handles[0] ) != 0)
		{
			return false;
		}
		
		// main/temp
		if (mainSchemaName.equals(""))
		{
			mainSchemaName = "main";
		}		
		if (srcSchemaName.equals(""))
		{
			srcSchemaName = "main";
		}
		
		// backup
		v = NativeSqlite3.sqlite3BackupInit(srcFile.handles[0], srcSchemaName, this.handles[0], mainSchemaName);
		
		// failure?
		if (v == 0)
		{		
			return false;
		}
		
		stateCode = NativeSqlite3.sqlite3BackupStep(v, 100);
		
		PowerManager.WakeLock wl = null;
		
		// keep the device awake during the copy
		Activity mainActivity = CDadosCarregados.firstForm;
		if (mainActivity != null)
		{
			try {
				// obtain a wake lock
				PowerManager pm = (PowerManager)(mainActivity
						.getSystemService(Context.POWER_SERVICE));
				
				// success?
				if (pm != null)
				{
					wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, "Backup");
					wl.acquire();
				}
			} catch (Exception EX) {
				// do nothing, if no wake lock, nothing happens
			}
		}
		
		// Keep doing steps while OK (0), BUSY (5) or LOCKED (6) and not cancelled
		while ((stateCode == 0 || stateCode == 5 || stateCode == 6) && !cancelled)
		{
			
			// progress?
			if ( reportProgress )
			{
				NativeSqlite3.sqlite3BackupPagecount( v );								
				NativeSqlite3.sqlite3BackupRemaining( v );
			}
			
			// step....
			stateCode = NativeSqlite3.sqlite3BackupStep(v, 100);
		}
		
		// let phone sleep
		if (wl != null)
		{
			wl.release();
		}
		
		// if we're not 'backup complete' (101), we have failed
		if (stateCode != 101)
		{
			// Close backup
			NativeSqlite3.sqlite3BackupFinish(v);
			
			return false;
		} else {
			// attempt to close backup
			if (NativeSqlite3.sqlite3BackupFinish(v) != 0)
			{
				
				return false;
			}
		}
		//
		return true;
	}
	
	// ...................................................
	// reopen
	// ...................................................
	//
	// returns 	boolean
	//
	// Reopen the connection with the last used settings
	//
	boolean reopen()
	{
		// Reuses the path, key, timeout and flags saved by the last open call.
		return open(filePath, key, busyTimeout, verifyOnOpen, usePrjKey);
	}
	
	// ...................................................
	// open
	// ...................................................
	//
	// returns 	boolean
	//
	// Close any open connection, then open and key the database file
	//
	public boolean open(String filePath, String key, int busyTimeout, boolean verifyOnOpen, boolean usePrjKey)
	{
		// Any previous connection is closed first, so reopening does not leak a handle.
		close();
		this.filePath = filePath;
		this.key = key;
		this.busyTimeout = busyTimeout;
		this.usePrjKey = usePrjKey;
		if (NativeSqlite3.sqlite3Open(filePath, handles) != 0)
		{
			opened = false;
			return false;
		}
		if ((usePrjKey ? NativeSqlite3.sqlite3KeyPrj(handles[0]) : NativeSqlite3.sqlite3Key(handles[0], key)) != 0)
		{
			NativeSqlite3.sqlite3Close(handles[0]);
			opened = false;
			return false;
		}
		opened = true;
		DbCursor cur = new DbCursor(this);
		// The directory is concatenated into SQL, so it must not contain a quote.
		cur.open("PRAGMA temp_store_directory = '" + CDadosCarregados.tempDirectory + "'");
		this.verifyOnOpen = verifyOnOpen;
		if (verifyOnOpen && !cur.verify())
		{
			cur.close();
			close();
			return false;
		}
		// The busy timeout is set only after verification passes.
		NativeSqlite3.sqlite3BusyTimeout(handles[0], this.busyTimeout);
		cur.close();
		if (!NativeSqlite3.RegisterUserFunctions(handles[0]))
		{
			close();
			return false;
		}
		return true;
	}
	
	// ...................................................
	// close
	// ...................................................
	//
	// returns 	true
	//
	// Close the open database connection
	//
	public boolean close()
	{
		if(!opened)
		{
			return true;
		}
		// When verifyOnOpen is set, the cursor's complete step runs before the native close.
		if (verifyOnOpen)
		{
			DbCursor cur = new DbCursor(this);
			cur.complete();
			cur.close();
		}
		// close it
		NativeSqlite3.sqlite3Close(handles[0]);
		opened = false;
		return true;
	}
	
	// ...................................................
	// isOpen()
	// ...................................................
	//
	// returns 	bool
	//
	// check to determine if the db is open
	//
	boolean isOpen()
	{
		return opened;
	}
	
	// ...................................................
	// finalizer
	// ...................................................
	//
	// close() the db
	//
	@Override
	protected void finalize()
	{
		try
		{
			close();
		}
		finally
		{
			try
			{
				super.finalize();
			}
			catch (Throwable t)
			{
				//
			}
		}
	}
	
	// ...................................................
	// Rekey
	// ...................................................
	//
	// returns 	true on success
	//
	// Remembers the new key if successful
	//
	boolean rekey(String newKey)
	{
		
		int stateCode;
		
		// set newkey
		stateCode = NativeSqlite3.sqlite3Rekey(this.handles[0], newKey);
		
		// failure?
		if (stateCode != 0)
		{
			// no change
			return false;
		}
		
		// else remember last key used
		key = newKey;
		
		return true;
	}
	
}
