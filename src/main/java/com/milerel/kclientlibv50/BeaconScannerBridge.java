package com.milerel.kclientlibv50;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

/**
 * Bridges the beacon library to the form dialogs. It receives the library's service-bind
 * callbacks, the range and monitor notifications, and the service-connect signal, and turns each
 * notification into a form event. Methods return 0 on success, -13 when the scanner is not ready
 * or Bluetooth is off, and -1 on an exception. The message for each failure is kept in lastError.
 */
public class BeaconScannerBridge implements org.altbeacon.beacon.k, org.altbeacon.beacon.d_2,
        org.altbeacon.beacon.l
{
  /**
   * Text of the most recent failure. Only the error paths overwrite it, so a successful call
   * leaves the previous message in place.
   */
  String lastError = "";


  // beacon manager instance to handle scanning
  private org.altbeacon.beacon.f_2 beaconManager = null;

  // lock waited on while starting the scanner, signalled by c()
  Object scanLock = null;

  // application context, used to bind to the beacon service
  Context context = null;

  // mode used to select the dialogs receiving the events
  CMyFormDlg.FocusMode filterMode;

  // labels for the various event fields
  String regionNameLabel;
  String regionIdLabel;
  String uuidLabel;
  String majorLabel;
  String minorLabel;
  String addressLabels;
  String txPowerLabel;
  String rssiLabel;
  String distanceLabel;
  String estimatedDistanceLabel;
  String computedDistanceLabel;
  String frameTypeLabel;
  String dataLabel;

  // non-Eddystone beacons found, indexed by the region id and then by the beacon's Bluetooth
  // address
  Hashtable<String, Object> otherBeacons = null;

  // Eddystone beacons found, indexed by the region id and then by the beacon's Bluetooth address
  Hashtable<String, Object> eddystoneBeacons = null;


  /**
   * Starts a fresh scanner and returns 0, -13 or -1. Periods are in milliseconds, and a value of
   * zero or less selects 20000. newBeaconScanMode is not used here. The labels are stored only
   * after setup succeeds, so a failed start leaves the old labels in place.
   */
  int startScanning(Context ctx, CMyFormDlg.FocusMode beaconScanMode, int scanPeriod,
      String regionNameDisplayLabel,
      CMyFormDlg.FocusMode newBeaconScanMode, int betweenScanPeriod,
	  String regionIdLabel,
      String uuidLabel,
      String majorLabel,
      String minorLabel,
      String addressLabel,
      String txPowerLabel,
      String rssiLabel,
      String distanceLabel,
      String estimatedDistanceLabel,
      String computedDistanceLabel,
      String frameTypeLabel,
      String dataLabel)
  {
    // reset the scanner incase it was already in use
    stopScanning();

    // The context must be set before the manager is created. The bind and unbind callbacks below
    // go through this context, and they do nothing while it is null.
    context = ctx;
    try
    {
      // initialize the beacon manager instance
      beaconManager = org.altbeacon.beacon.f_2.z(context);
      // This has its own catch so that a failed Bluetooth check is reported as -1 with the
      // exception text, separate from the plain "not enabled" result of -13.
      try
      {
        // When this check fails, the scanner stops after the manager has been assigned but before
        // any parser or listener is added. Later calls then pass their "not initialized" check
        // against a manager that was never set up.
        if (!beaconManager.k())
        {
          lastError = "BLuetooth is not enabled!";
          return -13;
        }
      }
      catch (Exception e)
      {
        lastError = CUtil.getExceptionMessage(e);
        return -1;
      }

	  // sync object used to wait for the service connection
	  scanLock = new Object();

      // add the iBeacon frame parser
      List<org.altbeacon.beacon.g_2> beaconParsers = beaconManager.q();
      // The parser list is fetched again before each parser is added. All four calls read from the
      // same manager, so the order of parsers in the list follows the order of these blocks.
      org.altbeacon.beacon.g_2 iBeaconParser = new org.altbeacon.beacon.g_2();
      iBeaconParser.u(
          "m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24");
      beaconParsers.add(iBeaconParser);

      // add the eddystone uid frame parser
      beaconParsers = beaconManager.q();
      org.altbeacon.beacon.g_2 eddystoneUIDParser =
          new org.altbeacon.beacon.g_2();
      eddystoneUIDParser.u("s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19");
      beaconParsers.add(eddystoneUIDParser);

      // add the eddystone telemetry frame parser
      beaconParsers = beaconManager.q();
      org.altbeacon.beacon.g_2 eddystoneTLMParser =
          new org.altbeacon.beacon.g_2();
      // This layout begins with "x" and has only data fields. That is why the range handler reads
      // the telemetry values through the h() list instead of through identifiers.
      eddystoneTLMParser.u("x,s:0-1=feaa,m:2-2=20,d:3-3,d:4-5,d:6-7,d:8-11,d:12-15");
      beaconParsers.add(eddystoneTLMParser);

	  // add the eddystone URL frame parser
      beaconParsers = beaconManager.q();
      org.altbeacon.beacon.g_2 eddystoneURLParser =
          new org.altbeacon.beacon.g_2();
      eddystoneURLParser.u("s:0-1=feaa,m:2-2=10,p:3-3:-41,i:4-21v");
	  beaconParsers.add(eddystoneURLParser);

      // setup the event listener
      beaconManager.i(this);

      // wait (at most 3 seconds) until c() signals the lock
	  synchronized (scanLock)
	  {
		// The wait is bounded, so startup continues after 3 seconds even if c() never arrives. A
		// signal sent before this wait begins is lost, because notify() does not queue, and the
		// full timeout then runs. Interrupts and other exceptions are swallowed.
		try { scanLock.wait(3000); }
			catch (Exception ee) {}
	  }

      // Clears any state left from an earlier session before the periods are configured.
      // stopScanning() makes the same two calls.
      beaconManager.Q();
      beaconManager.R();

      beaconManager.V(false);

      // The between-scan period is written through a static setter on this class. It is therefore
      // global, and it is not limited to this manager instance.
      org.altbeacon.beacon.f_2.W(org.altbeacon.beacon.service.k.class);

      // if we have been provided a valid betweenScanPeriod (in milliseconds)
      if (betweenScanPeriod > 0)
      {
        // An int in milliseconds widens to long. For example, 5000 means a 5-second pause between
        // scans.
        org.altbeacon.beacon.service.k.f(betweenScanPeriod);
      }
      else
        // else set to the default 20 seconds
        org.altbeacon.beacon.service.k.f(20000L);

      // if we have been provided a valid scanPeriod (in milliseconds)
      if (scanPeriod > 0)
      {
        // This is also a static setter, so a second bridge instance would overwrite the scan
        // period for all instances.
        org.altbeacon.beacon.f_2.U(scanPeriod);
      }
      else
        // else set to the default 20 seconds
        org.altbeacon.beacon.f_2.U(20000L);

      // create the hash table for non-Eddystone beacons
      otherBeacons = new Hashtable<String, Object>();

      // create the hash table for Eddystone beacons
      eddystoneBeacons = new Hashtable<String, Object>();

      // setup the monitoring event listener
      beaconManager.e(this);

      // setup the ranging event listener
      beaconManager.f(this);
    }
    catch (Exception e)
    {
      // Clearing the manager makes every other method return -13 until a start succeeds.
      beaconManager = null;
      lastError = CUtil.getExceptionMessage(e);
      return -1;
    }

    // save information for event handling
    filterMode = beaconScanMode;

	this.regionNameLabel =regionNameDisplayLabel;

	this.regionIdLabel = regionIdLabel;

    this.uuidLabel = uuidLabel;

    this.majorLabel = majorLabel;

    this.minorLabel = minorLabel;

    this.addressLabels = addressLabel;

    this.txPowerLabel = txPowerLabel;

    this.rssiLabel = rssiLabel;

    this.distanceLabel = distanceLabel;

    this.estimatedDistanceLabel = estimatedDistanceLabel;

    this.computedDistanceLabel = computedDistanceLabel;

    this.frameTypeLabel = frameTypeLabel;

    this.dataLabel = dataLabel;

    return 0;
  }

  // (re)start ranging the region described by the given identifiers
  int addRegion(String regionId, int uuidEncoding, String uuid, String major, String minor)
  {
    // check if the scanner was started
    if (beaconManager == null)
    {
      lastError = "Beacon scanner not initialized!";
      return -13;
    }

    try
    {
      // try to create the uuid, major, and minor ids based on the input data
      org.altbeacon.beacon.i_2 uuidId = null;
      org.altbeacon.beacon.i_2 majorId = null;
      org.altbeacon.beacon.i_2 minorId = null;

      // if we are using UUID encoding
      if (uuidEncoding == 1)
      {
        // if a uuid is specified
        if (uuid.length() > 0)
        {
          // then create the uuid id instance
          uuidId = org.altbeacon.beacon.i_2.e(
              UUID.fromString(uuid));
        }

        // if a major is specified
  	    if (major.length() > 0)
        {
          // then create the major id instance
  		    majorId = org.altbeacon.beacon.i_2.c(
  				    CUtil.StringToInt(major));
  	    }

        // if a minor is specified
  	    if (minor.length() > 0)
        {
          // then create the minor id instance
  		    minorId = org.altbeacon.beacon.i_2.c(
  				    CUtil.StringToInt(minor));
  	    }
      }
      else
      {
        // values containing "-" are UUIDs, all others are hex values without the "0x" prefix

        // if a uuid is specified
  	    if (uuid.length() > 0)
        {
          // then create the uuid id instance
          uuidId = (uuid.contains("-") ? org.altbeacon.beacon.i_2.e(UUID.fromString(uuid)) : org.altbeacon.beacon.i_2.g("0x" + uuid));
  	    }

        // if a major is specified
  	    if (major.length() > 0)
        {
          // then create the major id instance
          majorId = (major.contains("-") ? org.altbeacon.beacon.i_2.e(UUID.fromString(major)) : org.altbeacon.beacon.i_2.g("0x" + major));
  	    }

        // if a minor is specified
  	    if (minor.length() > 0)
        {
          // then create the minor id instance
  		    minorId = (minor.contains("-") ? org.altbeacon.beacon.i_2.e(UUID.fromString(minor)) : org.altbeacon.beacon.i_2.g("0x" + minor));
  	    }
      }

      // create a region instance
      org.altbeacon.beacon.m region = new org.altbeacon.beacon.m(
          regionId, uuidId, majorId, minorId);

      // ensure the region ranging is stopped
      try
      {
        // Ranging is stopped before it starts, so calling this twice for the same region replaces
        // the ranging instead of failing. An error from stopping a region that was not ranged is
        // ignored.
        beaconManager.b0(region);
      }
      catch (Exception ee) {}

      // start region ranging
      beaconManager.Z(region);
    }
    catch (Exception e)
    {
      lastError = CUtil.getExceptionMessage(e);
      return -1;
    }

    return 0;
  }


  // (re)start monitoring the region described by the given identifiers and reset the beacons
  // found in it
  int removeRegion(String regionId, int uuidEncoding, String uuid, String major, String minor)
  {
    // check if the scanner was started
    if (beaconManager == null)
    {
      lastError = "Beacon scanner not initialized!";
      return -13;
    }

    try
    {
      // try to create the uuid, major, and minor ids based on the input data
      org.altbeacon.beacon.i_2 uuidId = null;
      org.altbeacon.beacon.i_2 majorId = null;
      org.altbeacon.beacon.i_2 minorId = null;

      // if we are using UUID encoding
      if (uuidEncoding == 1)
      {
        // if a uuid is specified
  	    if (uuid.length() > 0)
        {
          // then create the uuid id instance
          uuidId = org.altbeacon.beacon.i_2.e(
              UUID.fromString(uuid));
        }

        // if a major is specified
  	    if (major.length() > 0)
        {
          // then create the major id instance
  		    majorId = org.altbeacon.beacon.i_2.c(
  				    CUtil.StringToInt(major));
  	    }

        // if a minor is specified
  	    if (minor.length() > 0)
        {
          // then create the minor id instance
  		    minorId = org.altbeacon.beacon.i_2.c(
  				    CUtil.StringToInt(minor));
  	    }
      }
      else
      {
        // values containing "-" are UUIDs, all others are hex values without the "0x" prefix

        // if a uuid is specified
  	    if (uuid.length() > 0)
        {
          // then create the uuid id instance
  		    uuidId = (uuid.contains("-") ? org.altbeacon.beacon.i_2.e(UUID.fromString(uuid)) : org.altbeacon.beacon.i_2.g("0x" + uuid));
  	    }

        // if a major is specified
  	    if (major.length() > 0)
        {
          // then create the major id instance
  		    majorId = (major.contains("-") ? org.altbeacon.beacon.i_2.e(UUID.fromString(major)) : org.altbeacon.beacon.i_2.g("0x" + major));
  	    }

        // if a minor is specified
  	    if (minor.length() > 0)
        {
          // then create the minor id instance
  		    minorId = (minor.contains("-") ? org.altbeacon.beacon.i_2.e(UUID.fromString(minor)) : org.altbeacon.beacon.i_2.g("0x" + minor));
  	    }
      }

      // create a region instance
      org.altbeacon.beacon.m region = new org.altbeacon.beacon.m(
          regionId, uuidId, majorId, minorId);

      // ensure the region monitoring is stopped
      try
      {
        // The monitoring is stopped first so that the region can be registered again. An error
        // from stopping a region that was not monitored is ignored.
        beaconManager.c0(region);
      }
      catch (Exception ee) {}

      // reset the beacons found for this region id
      otherBeacons.put(regionId, new Hashtable<String, Object>());
      // Both tables are emptied before monitoring restarts, so beacons reported after this call
      // count as new in the range handler.
      eddystoneBeacons.put(regionId, new Hashtable<String, Object>());

      // start monitoring the region
      beaconManager.a0(region);
    }
    catch (Exception e)
    {
      lastError = CUtil.getExceptionMessage(e);
      return -1;
    }

    return 0;
  }


  // cancel the ranging for the region
  int stopRanging(String regionId)
  {
    // check if the scanner was started
    if (beaconManager == null)
    {
      lastError = "Beacon scanner not initialized!";
      return -13;
    }

    // An empty regionId means every ranged region.
    try
    {
      // if the region is blank (for all regions) then iterate through all the regions
      if (regionId.length() == 0)
      {
        // get the list of current ranging regions
        Collection<org.altbeacon.beacon.m> listRegions =
            beaconManager.A();

        // Regions are matched by id only. A region built from the id alone with null identifiers
        // is enough to stop ranging it.
        for (org.altbeacon.beacon.m region : listRegions)
          beaconManager.b0(region);
      }
      else
      {
        // a region with only the id identifies the ranged region
        org.altbeacon.beacon.m connectedRegion =
              new org.altbeacon.beacon.m(regionId, null, null, null);

        // stop ranging the specified region
        beaconManager.b0(connectedRegion);
      }
    }
    catch (Exception e)
    {
      lastError = CUtil.getExceptionMessage(e);
      return -1;
    }

    return 0;
  }


  // cancel the monitoring for the region
  int stopMonitoring(String regionId)
  {
    // check if the scanner was started
    if (beaconManager == null)
    {
      lastError = "Beacon scanner not initialized!";
      return -13;
    }

    // An empty regionId means every monitored region. The cached beacons are dropped together with
    // the monitoring.
    try
    {
      // if the region is blank (for all regions) then iterate through all the regions
      if (regionId.length() == 0)
      {
        // get the list of current monitoring regions
        Collection<org.altbeacon.beacon.m> listRegions =
            beaconManager.D();

        // Regions are stopped while iterating the collection returned by D().
        for (org.altbeacon.beacon.m region : listRegions)
        {
          // stop monitoring
          beaconManager.c0(region);

          // clean up the beacons found for this region id
          otherBeacons.remove(region.c());
          eddystoneBeacons.remove(region.c());
        }
      }
      else
      {
        // a region with only the id identifies the monitored region
        org.altbeacon.beacon.m connectedRegion =
              new org.altbeacon.beacon.m(regionId, null, null, null);

        // stop the region monitoring
        beaconManager.c0(connectedRegion);

        // clean up the beacons found for this region id
        otherBeacons.remove(regionId);
        eddystoneBeacons.remove(regionId);
      }
    }
    catch (Exception e)
    {
      lastError = CUtil.getExceptionMessage(e);
      return -1;
    }

    return 0;
  }

  /**
   * Ends the session and always leaves the manager null, even when stopping throws. A later start
   * then builds a new manager. Returns 0 when the scanner is already stopped.
   */
  int stopScanning()
  {
    if (beaconManager != null)
    {
      try
      {
        beaconManager.Q();
        beaconManager.R();
        // The last call removes this bridge as a consumer of the library service.
        beaconManager.e0(this);
      }
      catch (Exception e)
      {
        lastError = CUtil.getExceptionMessage(e);
        beaconManager = null;
        return -1;
      }

      beaconManager = null;
    }

    return 0;
  }

  /**
   * Called when the library service connects. It wakes startScanning() if it is still waiting on
   * the lock.
   */
  @Override
  public void c()
  {
    // The null check covers a connection signal that arrives before any start has created the
    // lock.
    if (scanLock != null)
    {
	  synchronized(scanLock)
	  {
	    // wake up the waiting start of the scanner
	    scanLock.notify();
	  }
    }
  }

  /**
   * Range callback. Builds one "S_(20)" event per beacon. Eddystone frames and other frames are
   * matched by Bluetooth address within the region, so a report can combine the URL from one frame
   * with the identifiers from the other.
   */
  @Override
  public void b(Collection<org.altbeacon.beacon.c_2> beacons,
	  org.altbeacon.beacon.m region)
  {
    // tracks whether the current Eddystone beacon (specified by its address) was already known in
    // the region
    boolean found = false;

    // for all the beacons passed in
    for (org.altbeacon.beacon.c_2 beacon : beacons)
    {
      // reset to no found beacon
      found = false;

      // the Eddystone beacon matching the current beacon (if any)
      org.altbeacon.beacon.c_2 foundType = null;

      // the beacon whose identifiers are reported
      org.altbeacon.beacon.c_2 tempBeacon = null;

      // if this is an Eddystone beacon (service UUID 0xFEAA) with the type code 0x10
      if ((beacon.u() == 65194) && (beacon.b() == 16))
      {
        // if the Eddystone beacon has a valid Bluetooth address
        if (beacon.c() != null)
        {
          // get the table of the region where the Eddystone beacons are kept
          Hashtable<String, Object> table =
            (Hashtable<String, Object>) eddystoneBeacons.get(
                region.c());

          // if the table was not found
          if (table == null)
          {
            // create a table
            table = new Hashtable<String, Object>();

            // store the new table for the region
            eddystoneBeacons.put(region.c(),
                table);
          }

          // check if the table already contains a beacon with this address
          found = (table.get(beacon.c()) != null);

          // add the beacon to the table
          table.put(beacon.c(), beacon);

          // The Eddystone frame supplies the URL field. The identifiers come from the
          // non-Eddystone beacon with the same address, if one is cached.
          foundType = beacon;

          // get the table of the region where the other beacons are kept
          Hashtable<String, Object> otherTable =
              (Hashtable<String, Object>) otherBeacons.get(
                  region.c());

          // When the region has no table yet, one is created here so later lookups by address
          // succeed.
          if (otherTable != null)
            // get the other beacon with the same address, if one was found before
            tempBeacon = (org.altbeacon.beacon.c_2)otherTable.get(beacon.c());
          else
          {
            tempBeacon = null;

            // create a table
            otherTable = new Hashtable<String, Object>();

            // store the new table for the region
            otherBeacons.put(region.c(),
                otherTable);
          }

          // a new Eddystone beacon without a matching other beacon is not reported yet
          if ((tempBeacon == null) && (!found))
            continue;
        }
        else
        {
          // Without an address no match is possible, so this frame supplies both the identifiers
          // and the URL.
          tempBeacon = beacon;
          foundType = tempBeacon;
        }
      }
      else
      {
        // if the beacon has a valid Bluetooth address
        if (beacon.c() != null)
        {
          // get the table of the region where the other beacons are kept
          Hashtable<String, Object> table =
            (Hashtable<String, Object>) otherBeacons.get(
                region.c());

          // if the table was not found
          if (table == null)
          {
            // create a table
            table = new Hashtable<String, Object>();

            // store the new table for the region
            otherBeacons.put(region.c(),
                table);
          }

          // add the beacon to the table
          table.put(beacon.c(), beacon);

          // get the table of the region where the Eddystone beacons are kept
          Hashtable<String, Object> eddyTable =
              (Hashtable<String, Object>) eddystoneBeacons.get(
                  region.c());

          // if the table was not found
          if (eddyTable == null)
          {
            // create a table
            eddyTable = new Hashtable<String, Object>();

            // store the new table for the region
            eddystoneBeacons.put(region.c(),
                eddyTable);
          }

          // get the Eddystone beacon with the same address, if one was found before
          foundType = (org.altbeacon.beacon.c_2)eddyTable.get(beacon.c());
        }

        // Non-Eddystone beacons always supply their own identifiers. foundType stays null unless
        // an Eddystone frame with this address was cached earlier.
        tempBeacon = beacon;
      }

      // get the (original) dialog to start search from
      CMyFormDlg dialog = (filterMode == CMyFormDlg.FocusMode.All ? CDadosCarregados.topForm : CMyFormDlg.findEventDialog(CDadosCarregados.topForm,
            "S_(20)", filterMode));

	  // while there are dialogs to handle the event
	  while (dialog != null)
	  {
        // the event carries 12 fields: region id, uuid, major, minor, address, distance, rssi,
        // tx power, average rssi, computed distance, Eddystone URL and the telemetry data
        if (dialog.getEventFlag("S_(20)"))
        {
          // field labels, values and whether each value is text
  	      String[] data = new String[12];
          // The three arrays stay parallel: index i holds the label, the value, and whether the
          // value is sent as text.
          String[] values = new String[12];
          boolean[] quoted = new boolean[12];

            // fill in the field labels
            data[0] = regionIdLabel;
            data[1] = uuidLabel;
            data[2] = majorLabel;
            data[3] = minorLabel;
            data[4] = addressLabels;
            data[5] = distanceLabel;
            data[6] = rssiLabel;
            data[7] = txPowerLabel;
            data[8] = estimatedDistanceLabel;
			data[9] = computedDistanceLabel;
            data[10] = frameTypeLabel;
            data[11] = dataLabel;

            values[0] = region.c();
            // Quoted entries are text. Numeric entries below are sent unquoted.
            quoted[0] = true;

            // set the UUID, major and minor
            values[1] = getBeaconField(tempBeacon, 1);
            quoted[1] = true;
            values[2] = getBeaconField(tempBeacon, 2);
            quoted[2] = true;
            values[3] = getBeaconField(tempBeacon, 3);
            quoted[3] = true;

            // if the beacon has no address
            if (beacon.c() == null)
            {
              values[4] = "";
            }
            else
              values[4] = beacon.c();
            quoted[4] = true;

            // Fields 5 and 8 use 5 and 3 decimals, both within a width of 12.
            values[5] = CUtil.DoubleToString(beacon.t(), 12, 5, true);
            quoted[5] = false;

            values[6] = CUtil.intToString(beacon.s());
            quoted[6] = false;

            values[7] = CUtil.intToString(beacon.v());
            quoted[7] = false;

            values[8] = CUtil.DoubleToString(beacon.f(), 12, 3, true);
            quoted[8] = false;

            // The distance is recomputed from the tx power and the rssi using the library's shared
            // distance calculator. It is separate from the library's own estimate in field 8.
            values[9] = CUtil.DoubleToString(
 			(org.altbeacon.beacon.c_2.g().a(beacon.v(), beacon.s())), 12, 3, true);
            quoted[9] = false;

            // if an Eddystone beacon was found
            if (foundType != null)
              // set the URL decoded from its first identifier
              values[10] = org.altbeacon.beacon.q.c_2.b(
                foundType.k().k());
            else
              // else set the value to undefined
              values[10] = "";
            quoted[10] = true;

            // if this is an Eddystone beacon with data fields
            if ((beacon.u() == 65194) && (beacon.h().size() > 0))
            {
              // Casting each element to Long assumes the data fields parse as longs.
              long type = (Long)beacon.h().get(0);
              long subType = (Long)beacon.h().get(1);
              // decode the signed 8.8 fixed point value
              long value = ((Long)beacon.h().get(2)) >> 8;
              double txPower1 = (value >= 128 ?  value - 256 : (double)value) +
                ((Long)beacon.h().get(2) & 0xff)/256.0;
              long RSSi1M = (Long)beacon.h().get(3);
              long advTxPower = (Long)beacon.h().get(4);

              // if the first data field is 0
              if (type == 0)
              {
                // concatenate the values into a single string
                values[11] =
                    CUtil.intToString(type) + ";" +
                    CUtil.intToString(subType) + ";" +
                    CUtil.DoubleToString(txPower1, 12, 3, true) + ";" +
                    CUtil.intToString(RSSi1M) + ";" +
                    CUtil.intToString(advTxPower);
              }
              else
              {
                // else let the library encode the data
                org.altbeacon.beacon.q.a_2
          		  eddystoneUIDParser =
                  new org.altbeacon.beacon.q.a_2();
        		  values[11] = eddystoneUIDParser.b(beacon);
              }
            }
            else
              values[11] = "";
            quoted[11] = true;

            // create the event dialog
            ActionDialog eventDialog =
              new ActionDialog(dialog.uiHandler,
                  dialog);

            eventDialog.blocking = false;

            // send the event with its field labels and values
	        eventDialog.runEvent(dialog.formId, -2, "S_(20)",
	    	    data, values, quoted, null);
          }

          // only the first dialog found is used unless all dialogs are handled
          if (filterMode != CMyFormDlg.FocusMode.All)
            break;

		  // get the next parent form
          dialog = dialog.parentForm;
	    }
    }
  }


  /**
   * Monitor state callback. It sends one event whose single field is the region id, labelled with
   * regionNameLabel.
   */
  @Override
  public void g(int state,
	  org.altbeacon.beacon.m region)
  {
    // A non-zero state sends "S_(18)"; zero sends "S_(19)".
    String eventName = state != 0 ? "S_(18)" :
        "S_(19)";

    // get the (original) dialog to start search from
	  CMyFormDlg dialog = (filterMode == CMyFormDlg.FocusMode.All ? CDadosCarregados.topForm : CMyFormDlg.findEventDialog(CDadosCarregados.topForm,
	        eventName, filterMode));

	  // while there are dialogs to check
	  while (dialog != null)
	  {
        // the event carries a single field, the region id
        if (dialog.getEventFlag(eventName))
        {
          // field labels, values and whether each value is text
  	      String[] data = new String[1];
          String[] values = new String[1];
          boolean[] quoted = new boolean[1];

            // fill in the field label
            data[0] = regionNameLabel;

            // assign the region id
            values[0] = region.c();
            quoted[0] = true;

            // create the event dialog
            ActionDialog eventDialog =
              new ActionDialog(dialog.uiHandler,
                  dialog);

            eventDialog.blocking = false;

            // send the event with its field labels and values
	        eventDialog.runEvent(dialog.formId, -2, eventName,
	    	    data, values, quoted, null);
          }

          // only the first dialog found is used unless all dialogs are handled
          if (filterMode != CMyFormDlg.FocusMode.All)
            break;

	        // get the next parent form
            dialog = dialog.parentForm;
	    }
  }


  /**
   * The region enter and exit callbacks are left empty. Events are driven only by the state
   * callback g().
   */
  @Override
  public void d(org.altbeacon.beacon.m region)
  {
  }


  @Override
  public void h(org.altbeacon.beacon.m region)
  {
  }


  /**
   * Gives the library the application context instead of the one passed to start. Returns null
   * before any start.
   */
  @Override
  public Context f()
  {
    return (context != null ? context.getApplicationContext() : null);
  }


  @Override
  public boolean e(Intent intent, ServiceConnection serviceConnection, int flags)
  {
    // Returns false without binding when no context is set.
    return (context != null ? context.bindService(intent, serviceConnection, flags) : false);
  }


  @Override
  public void a(ServiceConnection serviceConnection)
  {
    if (context != null)
      context.unbindService(serviceConnection);
  }

  /**
   * Gets the individual beacon field info for a beacon object.
   * NOTE: the field parameter is a number:
   * 1:UUID
   * 2:Major
   * 3:Minor
   *
   * @param beacon a beacon object
   * @param field the field to query against
   * @return a string representing a beacon field
   */
  String getBeaconField(org.altbeacon.beacon.c_2 beacon, int
    field)
  {
    // if there is no beacon
    if (beacon == null)
      return "";

    // if the beacon has the Apple manufacturer code (iBeacon)
    if (beacon.r() == 76)
    {
      // based on the value perform the relevant task
      switch (field)
      {
      case 1: // UUID

        try
        {
          // When o() throws, control falls through to the hex form below. The hex forms drop their
          // "0x" prefix so they match the input format that addRegion accepts.
          return beacon.k().o().toString();
        }
        catch (Exception e)
        {
          // not a UUID, fall back to the hex representation
        }

        try
        {
          // This returns in both cases, so the iBeacon case never falls through to case 2.
          return beacon.k().m().
            replace("0x", "");
        }
        catch (Exception e)
        {
          return "";
        }

      case 2: // Major

        try
        {

          return CUtil.intToString(
              beacon.l().n());
        }
        catch (Exception e)
        {
          // not a number, fall back to the hex representation
        }

        try
        {
          return beacon.l().m().
            replace("0x", "");
        }
        catch (Exception e)
        {
          return "";
        }

      case 3: // Minor

        try
        {
          return CUtil.intToString(
            beacon.n().n());
        }
        catch (Exception e)
        {
          // not a number, fall back to the hex representation
        }

        try
        {
          return beacon.n().m().
            replace("0x", "");
        }
        catch (Exception e)
        {
          return "";
        }
      }
    }
    
    // based on the value perform the relevant task
    switch (field)
    {
    case 1: // UUID

      try
      {
        return beacon.k().m().
          replace("0x", "");
      }
      catch (Exception e)
      {
        // missing identifier, report an empty value
      }

      break;

    case 2: // Major

      try
      {
        return beacon.l().m().
          replace("0x", "");
      }
      catch (Exception e)
      {
        // missing identifier, report an empty value
      }

      break;

    case 3: // Minor

      try
      {
        return beacon.n().m().
          replace("0x", "");
      }
      catch (Exception e)
      {
        // missing identifier, report an empty value
      }

      break;
    }

    return "";
  }
}
