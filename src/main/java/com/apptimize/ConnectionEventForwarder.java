/*
 * Adapts EventListener callbacks to an ApptimizeConnection, forwarding session timestamps and
 * events unchanged to the matching send method.
 */
package com.apptimize;

import java.util.Map;

/*package*/ class ConnectionEventForwarder implements EventListener
{
	final ApptimizeConnection connection;

	ConnectionEventForwarder(ApptimizeConnection connection)
	{
		this.connection = connection;
	}

	@Override
	public void onTimestamp(final long stamp)
	{
		connection.sendSessionTime(stamp);
	}

	@Override
	public void onEvent(String name, EventType type, Map<String, Object> properties)
	{
		connection.sendEvent(name, type, properties);
	}
}
