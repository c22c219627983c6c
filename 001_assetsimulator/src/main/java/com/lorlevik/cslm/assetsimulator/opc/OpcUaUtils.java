/*
 * Maps sensor statuses to OPC UA status codes: NORMAL and ANOMALOUS give Good, FAILED gives
 * Bad_SensorFailure, DISCONNECTED gives Bad_Disconnect and MAINTENANCE gives Bad_OutOfService.
 */
package com.lorlevik.cslm.assetsimulator.opc;

import com.lorlevik.cslm.assetsimulator.model.SensorStatus;

import org.eclipse.milo.opcua.stack.core.StatusCodes;
import org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode;

public class OpcUaUtils {
	public static final StatusCode SENSOR_FAILURE = new StatusCode(StatusCodes.Bad_SensorFailure);
	public static final StatusCode DISCONNECT = new StatusCode(StatusCodes.Bad_Disconnect);
	public static final StatusCode OUT_OF_SERVICE = new StatusCode(StatusCodes.Bad_OutOfService);
	
	public static StatusCode getStatusCode(SensorStatus status) {
		switch (status) {
			case NORMAL:
			case ANOMALOUS:
				return StatusCode.GOOD;
			case FAILED:
				return SENSOR_FAILURE;
			case DISCONNECTED:
				return DISCONNECT;
			case MAINTENANCE:
				return OUT_OF_SERVICE;
			// Not reached for the five current constants; a SensorStatus constant added without a
			// case here throws. A null status throws NullPointerException at the switch.
			default:
				throw new IllegalArgumentException("Unknown sensor status");
		}
	}
}
