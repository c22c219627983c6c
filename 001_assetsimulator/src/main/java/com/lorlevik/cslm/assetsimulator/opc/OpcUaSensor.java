/*
 * Sensor that mirrors each update into an OPC UA variable node, so clients read the simulated
 * value together with a status code derived from the sensor status.
 */
package com.lorlevik.cslm.assetsimulator.opc;

import com.lorlevik.cslm.assetsimulator.datasource.DataSource;
import com.lorlevik.cslm.assetsimulator.model.Asset;
import com.lorlevik.cslm.assetsimulator.model.Sensor;
import com.lorlevik.cslm.assetsimulator.model.SensorState;
import com.lorlevik.cslm.assetsimulator.model.SensorType;

import org.eclipse.milo.opcua.sdk.server.nodes.UaVariableNode;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;

public class OpcUaSensor extends Sensor {
	private UaVariableNode node;
	
	public OpcUaSensor(Asset owner, SensorType sensorType, DataSource normalData, DataSource anomalousData, UaVariableNode node) {
		super(owner, sensorType, normalData, anomalousData);
		this.node = node;
	}
	
	@Override
	public void updateValueCallback(SensorState previous, SensorState current) {
		// The previous state is ignored; a null value from a non-producing status is sent as an
		// empty Variant paired with a Bad status code.
		node.setValue(new DataValue(
				new Variant(current.getValue()),
				OpcUaUtils.getStatusCode(current.getStatus())));
	}
}
