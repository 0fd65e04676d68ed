package app.symbology;

import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the readers' commands to the data collection service as JSON ("method" and "params",
 * answered by "result" or "error"). A parameter is named by its byte pair as four hex digits
 * (0x43, 0x40 is "4340"). An answer with "error" fails as a JSONException with its message.
 */
public class FormHelper
{
	public static void setBooleanParam(String handle, byte group, byte param, boolean value) throws RemoteException, JSONException
	{
		send("scanner.setBooleanParameter", new JSONObject().put("device", handle).put("parameter", parameterId(group, param)).put("value", value));
	}

	public static boolean getBooleanParam(String handle, byte group, byte param) throws RemoteException, JSONException
	{
		// getBoolean fails as a JSONException when the answer's "result" does not read as a
		// boolean.
		return send("scanner.getBooleanParameter", new JSONObject().put("device", handle).put("parameter", parameterId(group, param))).getBoolean("result");
	}

	public static void setTriggerOn(String handle, boolean state) throws RemoteException, JSONException
	{
		send("scanner.setTrigger", new JSONObject().put("device", handle).put("state", state));
	}

	public static String getErrorMessage(int code)
	{
		switch (code)
		{
		case -4: return "A BarcodeReader is already open.";
		case -5: return "The listener is null.";
		case -10: return "The data collection service is not connected.";
		case -11: return "The data collection service gave a malformed answer.";
		// Any other code, 0 included, falls here, and the code is shown in the text.
		default: return "Unknown error " + code + ".";
		}
	}

	static String parameterId(byte group, byte param)
	{
		// The & 0xff stops a negative byte from sign-extending: (byte) 0xC3 gives "c3", not
		// "ffffffc3". Digits are lowercase, and each byte is always two digits.
		return String.format("%02x%02x", group & 0xff, param & 0xff);
	}

	/**
	 * The service's answer to method with params. Without a bound service it fails as a
	 * RemoteException.
	 */
	static JSONObject send(String method, JSONObject params) throws RemoteException, JSONException
	{
		// This is checked before the command is built, so without a bound service the call fails
		// as a RemoteException carrying code -10's text.
		if (AidcManager.dataService == null)
			throw new RemoteException(getErrorMessage(-10));
		String command = new JSONObject().put("method", method).put("params", params).toString();
		JSONObject answer = new JSONObject(AidcManager.dataService.sendCommand(command));
		// An "error" key wins even when "result" is present. A missing message gives an empty
		// JSONException message.
		if (answer.has("error"))
			throw new JSONException(answer.getJSONObject("error").optString("message"));
		return answer;
	}
}
