/*
 * Publishes the simulated assets over OPC UA as a tree under the server's Objects folder: addAsset
 * creates a folder per asset, and addSensor then hangs a read-only Double variable under that
 * folder, so an asset's folder must exist before its sensors are added. Browse, read and write
 * look nodes up in the server's shared node map and answer each request item in order, turning an
 * unknown node id into Bad_NodeIdUnknown instead of failing the whole request. Monitored-item
 * callbacks are all passed to one SubscriptionModel, which handles sampling of subscribed items
 * for this namespace.
 */
package com.lorlevik.cslm.assetsimulator.opc;

import static org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned.ubyte;

import com.lorlevik.cslm.assetsimulator.model.ModelUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.milo.opcua.sdk.core.AccessLevel;
import org.eclipse.milo.opcua.sdk.core.Reference;
import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.sdk.server.api.AccessContext;
import org.eclipse.milo.opcua.sdk.server.api.DataItem;
import org.eclipse.milo.opcua.sdk.server.api.MonitoredItem;
import org.eclipse.milo.opcua.sdk.server.api.Namespace;
import org.eclipse.milo.opcua.sdk.server.nodes.AttributeContext;
import org.eclipse.milo.opcua.sdk.server.nodes.ServerNode;
import org.eclipse.milo.opcua.sdk.server.nodes.UaFolderNode;
import org.eclipse.milo.opcua.sdk.server.nodes.UaVariableNode;
import org.eclipse.milo.opcua.sdk.server.util.SubscriptionModel;
import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.eclipse.milo.opcua.stack.core.StatusCodes;
import org.eclipse.milo.opcua.stack.core.UaException;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName;
import org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UShort;
import org.eclipse.milo.opcua.stack.core.types.enumerated.NodeClass;
import org.eclipse.milo.opcua.stack.core.types.enumerated.TimestampsToReturn;
import org.eclipse.milo.opcua.stack.core.types.structured.ReadValueId;
import org.eclipse.milo.opcua.stack.core.types.structured.WriteValue;

/**
 * The simulator's OPC UA namespace: a folder under Objects for each asset, holding a read-only
 * Double variable for each sensor. Node ids are the asset name and the sensor name
 * ("Pump1.Temperature").
 */
public class AssetNamespace implements Namespace {
	/**
	 * Owns the node map, the Objects folder and the namespace table that every method here reads
	 * from or adds to.
	 */
	private final OpcUaServer server;
	/**
	 * Index of this namespace; it qualifies every node id and browse name created here.
	 */
	private final UShort namespaceIndex;
	/**
	 * Created in the constructor with this namespace, so subscriptions on these nodes are sampled
	 * through this namespace.
	 */
	private final SubscriptionModel subscriptionModel;
	
	public AssetNamespace(OpcUaServer server, UShort namespaceIndex) {
		this.server = server;
		this.namespaceIndex = namespaceIndex;
		this.subscriptionModel = new SubscriptionModel(server, this);
	}
	
	/**
	 * The folder's node id and browse name are both the plain asset name, so two assets with the
	 * same name would map to the same node id.
	 */
	public UaFolderNode addAsset(String assetName) throws UaException {
		NodeId folderId = new NodeId(namespaceIndex, assetName);
		UaFolderNode folder = new UaFolderNode(server.getNodeMap(), folderId,
				new QualifiedName(namespaceIndex, assetName), LocalizedText.english(assetName));
		// The node must be in the node map before the reference below is added, because browse and
		// read find nodes only through that map.
		server.getNodeMap().addNode(folder);
		
		// Objects organizes the folder; the inverse reference is added by the UA namespace too.
		server.getUaNamespace().addReference(Identifiers.ObjectsFolder, Identifiers.Organizes, true,
				folderId.expanded(), NodeClass.Object);
		// Callers pass this folder to addSensor, which takes the asset name back from its browse
		// name.
		return folder;
	}
	
	public UaVariableNode addSensor(String sensorTypeName, UaFolderNode assetFolder) {
		// Only the node id carries the combined asset and sensor name, which keeps it unique
		// across assets; browse and display names below stay the bare sensor type name, so every
		// asset shows the same child names.
		String sensorName = ModelUtils.computeSensorName(assetFolder.getBrowseName().getName(), sensorTypeName);
		// Starts with a null value; until a value is set, a client reading the node gets that null
		// variant.
		UaVariableNode node = new UaVariableNode.UaVariableNodeBuilder(server.getNodeMap())
				.setNodeId(new NodeId(namespaceIndex, sensorName))
				.setBrowseName(new QualifiedName(namespaceIndex, sensorTypeName))
				.setDisplayName(LocalizedText.english(sensorTypeName))
				.setDataType(Identifiers.Double)
				.setTypeDefinition(Identifiers.BaseDataVariableType)
				.setAccessLevel(ubyte(AccessLevel.getMask(AccessLevel.READ_ONLY)))
				.setUserAccessLevel(ubyte(AccessLevel.getMask(AccessLevel.READ_ONLY)))
				.setValue(new DataValue(Variant.NULL_VALUE))
				.build();
		// Registering in the node map is what lets read and write find the node; the Organizes
		// reference from the folder is what lets a browse of the folder list it.
		server.getNodeMap().addNode(node);
		assetFolder.addOrganizes(node);
		return node;
	}
	
	@Override
	public UShort getNamespaceIndex() {
		return namespaceIndex;
	}
	
	@Override
	public String getNamespaceUri() {
		// Looks the URI up by index in the server's namespace table, so it is whatever URI was
		// registered for that index.
		return server.getNamespaceManager().getNamespaceTable().getUri(namespaceIndex);
	}
	
	@Override
	public CompletableFuture<List<Reference>> browse(AccessContext context, NodeId nodeId) {
		// Looks in the server-wide node map, so any node id held there is browsed the same way.
		ServerNode node = server.getNodeMap().get(nodeId);
		CompletableFuture<List<Reference>> references = new CompletableFuture<>();
		if (node != null) {
			references.complete(node.getReferences());
		} else {
			// An unknown node fails the future with Bad_NodeIdUnknown rather than returning an
			// empty reference list.
			references.completeExceptionally(new UaException(StatusCodes.Bad_NodeIdUnknown));
		}
		return references;
	}
	
	@Override
	public void read(ReadContext context, Double maxAge, TimestampsToReturn timestamps, List<ReadValueId> readValueIds) {
		// Results are added in request order, so result i answers readValueIds.get(i).
		List<DataValue> results = new ArrayList<>(readValueIds.size());
		for (ReadValueId readValueId : readValueIds) {
			ServerNode node = server.getNodeMap().get(readValueId.getNodeId());
			// A missing node gives a DataValue carrying only the bad status, so one unknown id
			// does not stop the other reads.
			results.add(node == null
					? new DataValue(StatusCodes.Bad_NodeIdUnknown)
					: node.readAttribute(new AttributeContext(context), readValueId.getAttributeId(), timestamps,
							readValueId.getIndexRange()));
		}
		// Completes the context once with the whole list; a partial answer is never sent.
		context.complete(results);
	}
	
	@Override
	public void write(WriteContext context, List<WriteValue> writeValues) {
		// As in read, result i is the status for writeValues.get(i).
		List<StatusCode> results = new ArrayList<>(writeValues.size());
		for (WriteValue writeValue : writeValues) {
			ServerNode node = server.getNodeMap().get(writeValue.getNodeId());
			// An unknown node gets Bad_NodeIdUnknown and the loop moves on to the next write.
			if (node == null) {
				results.add(new StatusCode(StatusCodes.Bad_NodeIdUnknown));
				continue;
			}
			try {
				// The sensor variables are read-only, so the node refuses value writes.
				node.writeAttribute(new AttributeContext(context), writeValue.getAttributeId(), writeValue.getValue(),
						writeValue.getIndexRange());
				results.add(StatusCode.GOOD);
			} catch (UaException e) {
				// The status code carried by the exception becomes this item's result, so one
				// refused write does not abort the batch.
				results.add(e.getStatusCode());
			}
		}
		// Completes once, after every write value has a status.
		context.complete(results);
	}
	
	@Override
	public void onDataItemsCreated(List<DataItem> dataItems) {
		// This and the three callbacks below pass the items straight on to the shared
		// SubscriptionModel without filtering.
		subscriptionModel.onDataItemsCreated(dataItems);
	}
	
	@Override
	public void onDataItemsModified(List<DataItem> dataItems) {
		subscriptionModel.onDataItemsModified(dataItems);
	}
	
	@Override
	public void onDataItemsDeleted(List<DataItem> dataItems) {
		subscriptionModel.onDataItemsDeleted(dataItems);
	}
	
	@Override
	public void onMonitoringModeChanged(List<MonitoredItem> monitoredItems) {
		subscriptionModel.onMonitoringModeChanged(monitoredItems);
	}
}
