package org.altbeacon.beacon;

// Stand-in for the AltBeacon library's BeaconManager (org.altbeacon.beacon), obfuscated name f_2,
// which is not served. A consumer binds to the beacon service through its own bindService (d_2.e)
// and is told when the service is connected (d_2.c); regions can be ranged and monitored only
// while a consumer is connected. The radio is played by the run: transmit(address, rssi, scan
// record) puts a beacon frame in range (an advertisement's AD structures: manufacturer data 0xFF
// or 16-bit service data 0x16, read by the registered parsers, first match wins), leave(address)
// takes a beacon's frames out of range, and scan() is one scan cycle: each frame in range is
// heard once; telemetry ("x") frames add their data fields to the other frames of their address;
// the RSSI filter (service.k, when set with W) averages each beacon's RSSI and the distance is
// computed from it; every ranged region gets its beacons (d_2's range notifiers, l.b), and a
// monitored region whose beacons were heard is entered (k.d, k.g INSIDE); when none has been
// heard for the region exit period (U, 10 s until set) it is left (k.h, k.g OUTSIDE). Time is
// SystemClock.elapsedRealtime. There is one manager per application (z).

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class f_2
{
	private static final String BEACON_SERVICE = "org.altbeacon.beacon.service.BeaconService";

	private static f_2 instance;
	private static long regionExitPeriod = 10000;
	/**
	 * Null until W sets it, so no RSSI filter runs; the library's default is
	 * RunningAverageRssiFilter.
	 */
	private static Class<?> rssiFilterImplClass;

	private final Context context;
	private final List<g_2> parsers = new ArrayList<g_2>();
	private final Map<d_2, ServiceConnection> consumers = new HashMap<d_2, ServiceConnection>();
	private final Set<d_2> connected = new HashSet<d_2>();
	private final Set<k> monitorNotifiers = new LinkedHashSet<k>();
	private final Set<l> rangeNotifiers = new LinkedHashSet<l>();
	private final Set<m> rangedRegions = new LinkedHashSet<m>();
	// monitored region -> its state (k.INSIDE / k.OUTSIDE) and when its beacons were last heard
	private final Map<m, Integer> monitoredRegions = new LinkedHashMap<m, Integer>();
	private final Map<m, Long> lastSeen = new HashMap<m, Long>();

	// the frames in range: address and record -> rssi
	private final Map<String, Integer> air = new LinkedHashMap<String, Integer>();
	// each beacon's RSSI filter, each address's telemetry
	private final Map<String, org.altbeacon.beacon.service.k> filters = new HashMap<String, org.altbeacon.beacon.service.k>();
	private final Map<String, List<Long>> extraData = new HashMap<String, List<Long>>();

	private f_2(Context context)
	{
		this.context = context;
	}

	// getInstanceForApplication
	public static synchronized f_2 z(Context ctx)
	{
		Context app = ctx.getApplicationContext();
		// A new application context replaces the instance here; the library keeps its first one.
		if (instance == null || instance.context != app)
			instance = new f_2(app);
		return instance;
	}

	// checkAvailability: whether Bluetooth is on; throws when the device has no Bluetooth
	public boolean k()
	{
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
		if (adapter == null)
			throw new RuntimeException("Bluetooth LE not supported by this device");
		return adapter.isEnabled();
	}

	// getBeaconParsers: the list itself, to add to
	public List<g_2> q()
	{
		return parsers;
	}

	// bind: the consumer binds to the beacon service; c() follows when it is connected
	public void i(final d_2 consumer)
	{
		ServiceConnection connection;
		synchronized (this)
		{
			if (consumers.containsKey(consumer))
				return;
			connection = new ServiceConnection()
			{
				@Override
				public void onServiceConnected(ComponentName name, IBinder service)
				{
					synchronized (f_2.this)
					{
						if (!consumers.containsKey(consumer)) return;
						connected.add(consumer);
					}
					consumer.c();
				}

				@Override
				public void onServiceDisconnected(ComponentName name)
				{
					synchronized (f_2.this)
					{
						connected.remove(consumer);
					}
				}
			};
			consumers.put(consumer, connection);
		}
		consumer.e(new Intent().setClassName(consumer.f(), BEACON_SERVICE), connection, Context.BIND_AUTO_CREATE);
	}

	// unbind: the last consumer gone, the service stops ranging and monitoring
	public void e0(d_2 consumer)
	{
		ServiceConnection connection;
		synchronized (this)
		{
			connection = consumers.remove(consumer);
			connected.remove(consumer);
			if (consumers.isEmpty())
			{
				rangedRegions.clear();
				monitoredRegions.clear();
				lastSeen.clear();
			}
		}
		if (connection != null)
			consumer.a(connection);
	}

	// removeAllMonitorNotifiers
	public synchronized void Q()
	{
		monitorNotifiers.clear();
	}

	// removeAllRangeNotifiers
	public synchronized void R()
	{
		rangeNotifiers.clear();
	}

	// setBackgroundMode
	public synchronized void V(boolean background)
	{
		// one scan cycle serves both modes here
	}

	// setRssiFilterImplClass
	public static void W(Class<?> filterClass)
	{
		rssiFilterImplClass = filterClass;
	}

	// setRegionExitPeriod
	public static void U(long milliseconds)
	{
		regionExitPeriod = milliseconds;
	}

	// addMonitorNotifier
	public synchronized void e(k notifier)
	{
		monitorNotifiers.add(notifier);
	}

	// addRangeNotifier
	public synchronized void f(l notifier)
	{
		rangeNotifiers.add(notifier);
	}

	// startRangingBeaconsInRegion
	public synchronized void Z(m region) throws RemoteException
	{
		checkBound();
		rangedRegions.remove(region);
		rangedRegions.add(region);
	}

	// stopRangingBeaconsInRegion
	public synchronized void b0(m region) throws RemoteException
	{
		checkBound();
		rangedRegions.remove(region);
	}

	// startMonitoringBeaconsInRegion: the region starts outside
	public synchronized void a0(m region) throws RemoteException
	{
		checkBound();
		monitoredRegions.remove(region);
		monitoredRegions.put(region, k.OUTSIDE);
		lastSeen.remove(region);
	}

	// stopMonitoringBeaconsInRegion
	public synchronized void c0(m region) throws RemoteException
	{
		checkBound();
		monitoredRegions.remove(region);
		lastSeen.remove(region);
	}

	// getRangedRegions
	public synchronized Collection<m> A()
	{
		return new ArrayList<m>(rangedRegions);
	}

	// getMonitoredRegions
	public synchronized Collection<m> D()
	{
		return new ArrayList<m>(monitoredRegions.keySet());
	}

	private void checkBound() throws RemoteException
	{
		if (connected.isEmpty())
			throw new RemoteException("The BeaconManager is not bound to the beacon service");
	}

	// ---------------------------------------------------------------------------------------
	// The radio, played by the run

	// A beacon at address sends the advertisement scanRecord, heard at rssi (dBm), from now on.
	public synchronized void transmit(String address, int rssi, byte[] scanRecord)
	{
		StringBuilder key = new StringBuilder(address).append(' ');
		for (byte b : scanRecord)
			key.append(String.format("%02x", b & 0xFF));
		air.put(key.toString(), rssi);
	}

	// The beacon at address goes out of range.
	public synchronized void leave(String address)
	{
		air.keySet().removeIf(key -> key.startsWith(address + " "));
		extraData.remove(address);
	}

	// One scan cycle.
	public void scan()
	{
		long now = SystemClock.elapsedRealtime();
		final List<c_2> heard = new ArrayList<c_2>();
		final Map<m, List<c_2>> ranged = new LinkedHashMap<m, List<c_2>>();
		final Map<m, Integer> changed = new LinkedHashMap<m, Integer>();
		List<l> rangeTo;
		List<k> monitorTo;
		synchronized (this)
		{
			for (Map.Entry<String, Integer> frame : air.entrySet())
			{
				String address = frame.getKey().substring(0, frame.getKey().indexOf(' '));
				String record = frame.getKey().substring(address.length() + 1);
				byte[] bytes = new byte[record.length() / 2];
				for (int i = 0; i < bytes.length; i++)
					bytes[i] = (byte) Integer.parseInt(record.substring(2 * i, 2 * i + 2), 16);
				c_2 beacon = parse(bytes, address, frame.getValue());
				if (beacon == null)
					continue;
				if (beacon.extraFrame)
					extraData.put(address, beacon.dataFields);
				else
					heard.add(beacon);
			}
			for (c_2 beacon : heard)
			{
				List<Long> extra = extraData.get(beacon.address);
				if (extra != null)
					beacon.extraDataFields = new ArrayList<Long>(extra);
				if (rssiFilterImplClass == org.altbeacon.beacon.service.k.class)
				{
					org.altbeacon.beacon.service.k filter = filters.get(beacon.key());
					if (filter == null)
						filters.put(beacon.key(), filter = new org.altbeacon.beacon.service.k());
					filter.a(beacon.rssi);
					beacon.runningAverageRssi = filter.b();
				}
				beacon.distance = c_2.g().a(beacon.txPower, beacon.runningAverageRssi);
			}
			for (m region : rangedRegions)
			{
				List<c_2> inRegion = new ArrayList<c_2>();
				for (c_2 beacon : heard)
					if (region.matches(beacon))
						inRegion.add(beacon);
				ranged.put(region, inRegion);
			}
			for (Map.Entry<m, Integer> region : monitoredRegions.entrySet())
			{
				for (c_2 beacon : heard)
					if (region.getKey().matches(beacon))
						lastSeen.put(region.getKey(), now);
				Long seen = lastSeen.get(region.getKey());
				int state = seen != null && now - seen <= regionExitPeriod ? k.INSIDE : k.OUTSIDE;
				if (state != region.getValue())
				{
					region.setValue(state);
					changed.put(region.getKey(), state);
				}
			}
			rangeTo = new ArrayList<l>(rangeNotifiers);
			monitorTo = new ArrayList<k>(monitorNotifiers);
		}
		for (Map.Entry<m, List<c_2>> region : ranged.entrySet())
			for (l notifier : rangeTo)
				notifier.b(region.getValue(), region.getKey());
		for (Map.Entry<m, Integer> region : changed.entrySet())
			for (k notifier : monitorTo)
			{
				if (region.getValue() == k.INSIDE)
					notifier.d(region.getKey());
				else
					notifier.h(region.getKey());
				notifier.g(region.getValue(), region.getKey());
			}
	}

	// the beacon in an advertisement's manufacturer data (0xFF) or service data (0x16)
	// structures, read by the first parser that matches
	private c_2 parse(byte[] record, String address, int rssi)
	{
		for (int at = 0; at + 1 < record.length && record[at] != 0; at += (record[at] & 0xFF) + 1)
		{
			int length = record[at] & 0xFF, type = record[at + 1] & 0xFF;
			if ((type != 0xFF && type != 0x16) || at + length >= record.length)
				continue;
			byte[] data = java.util.Arrays.copyOfRange(record, at + 2, at + 1 + length);
			for (g_2 parser : parsers)
			{
				c_2 beacon = parser.fromScanData(data, type == 0x16, address, rssi);
				if (beacon != null)
					return beacon;
			}
		}
		return null;
	}
}
