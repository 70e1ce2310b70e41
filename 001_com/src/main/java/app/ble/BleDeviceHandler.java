/*
 * Per-device BLE handler that posts each intercepted call as a message to its own Handler, then
 * replays it by reflection in handleMessage on that Handler's looper thread. getConnection builds
 * one BleConnection and its BleGattHandler on first use, wires both to the caller's looper, and
 * caches the result in connection.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ble.BleUtils;
import proxy.MethodInterceptor;
import proxy.MethodInvocation;
import util.NullChecks;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;

public final class BleDeviceHandler implements MethodInterceptor, Handler.Callback
{
	public Handler handler;
	public String address;
	public BleConnection connection;

	public final BleConnection getConnection()
	{
		// If the adapter is missing, the exception leaves connection null, so the next call tries
		// again.
		if (connection == null)
		{
			BleConnection ph = new BleConnection();
			ph.address = address;
			ph.queue = new LinkedList();

			BleGattHandler gHandler = new BleGattHandler();
			BluetoothAdapter adapter = BleUtils.getBluetoothAdapter();
			if (adapter == null)
			{
				throw new IllegalStateException("ble adapter null");
			}
			gHandler.device = adapter.getRemoteDevice(address);
			gHandler.connection = ph;
			// Both handlers use Looper.myLooper(), so this must run on a thread that has a looper.
			gHandler.handler = new Handler(Looper.myLooper(), gHandler);
			gHandler.pending = new HashMap();
			gHandler.proxy = (BleGattHandler) NullChecks.createProxy(gHandler, new Class[] { BleGattHandler.class }, gHandler, false);
			ph.gatt = gHandler;

			ph.handler = new Handler(Looper.myLooper(), ph);
			connection = ph;
		}

		return connection;
	}

	// Runs the intercepted call on this handler's thread
	@Override
	public final boolean intercept(Object p, Method method, Object[] args)
	{
		handler.obtainMessage(0, new MethodInvocation(p, method, args)).sendToTarget();
		return true;
	}

	@Override
	public final boolean handleMessage(Message msg)
	{
		MethodInvocation mi = (MethodInvocation) msg.obj;
		try
		{
			// Errors from the call are logged and dropped, and the message still counts as
			// handled.
			mi.method.invoke(mi.proxy, mi.args);
		}
		catch (Throwable t)
		{
			BleUtils.logThrowable(t);
		}
		return true;
	}
}
