package org.altbeacon.beacon;

// Stand-in for the AltBeacon library's Beacon (org.altbeacon.beacon), obfuscated name c_2: one
// beacon frame as a parser (g_2) read it from an advertisement, with what the beacon manager
// (f_2) adds in its scan cycle: the latest and the running average RSSI, the distance computed
// from the average, and the data fields of the extra (telemetry) frame from the same address.

import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class c_2
{
	private static final CurveFittedDistanceCalculator distanceCalculator = new CurveFittedDistanceCalculator();

	final List<i_2> identifiers;
	final List<Long> dataFields;
	List<Long> extraDataFields = new ArrayList<Long>();
	final int txPower;
	final String address;
	final int manufacturer;
	final int serviceUuid;
	final int typeCode;
	final boolean extraFrame;
	int rssi;
	double runningAverageRssi;
	double distance;

	c_2(List<i_2> identifiers, List<Long> dataFields, int txPower, String address, int rssi, int manufacturer, int serviceUuid, int typeCode, boolean extraFrame)
	{
		this.identifiers = identifiers;
		this.dataFields = dataFields;
		this.txPower = txPower;
		this.address = address;
		this.rssi = rssi;
		this.runningAverageRssi = rssi;
		this.manufacturer = manufacturer;
		this.serviceUuid = serviceUuid;
		this.typeCode = typeCode;
		this.extraFrame = extraFrame;
	}

	// getDistanceCalculator
	public static CurveFittedDistanceCalculator g()
	{
		return distanceCalculator;
	}

	// getServiceUuid (0 for a manufacturer-data frame)
	public int u()
	{
		return serviceUuid;
	}

	// getBeaconTypeCode: the value the parser's "m:" field matched
	public int b()
	{
		return typeCode;
	}

	// getBluetoothAddress
	public String c()
	{
		return address;
	}

	// getManufacturer: the company id of a manufacturer-data frame (76 = Apple), else 0
	public int r()
	{
		return manufacturer;
	}

	// getRssi: of the latest advertisement
	public int s()
	{
		return rssi;
	}

	// getTxPower: the calibrated RSSI at 1 m
	public int v()
	{
		return txPower;
	}

	// getDistance in metres, from the running average RSSI
	public double t()
	{
		// Returns the field as it was set, 0 until then, whereas the library's Beacon computes
		// distance on first call from tx power and average RSSI.
		return distance;
	}

	// getRunningAverageRssi
	public double f()
	{
		return runningAverageRssi;
	}

	// getId1
	public i_2 k()
	{
		return identifiers.get(0);
	}

	// getId2
	public i_2 l()
	{
		return identifiers.get(1);
	}

	// getId3
	public i_2 n()
	{
		return identifiers.get(2);
	}

	// getExtraDataFields
	public List<Long> h()
	{
		return Collections.unmodifiableList(extraDataFields);
	}

	// identifier i, or null when the beacon has fewer
	i_2 identifier(int i)
	{
		return i < identifiers.size() ? identifiers.get(i) : null;
	}

	// the identity of the beacon across scan cycles
	String key()
	{
		return address + "/" + typeCode + "/" + identifiers;
	}
}
