/*
 * Serves the two web pages of the simulator UI: an overview that lays assets out in rows, and a
 * detail block for one asset with its sensor and sensor-group statuses. All data comes from the
 * asset service, which the startup code fills with registered assets and their sensors. Rows are
 * built by walking the assets in the set's iteration order and starting a new row whenever an
 * asset is not similar to the one before it. Group status is reported as a single value only when
 * every sensor in the group agrees.
 */
package com.lorlevik.cslm.assetsimulator;

import com.lorlevik.cslm.assetsimulator.model.Asset;
import com.lorlevik.cslm.assetsimulator.model.Sensor;
import com.lorlevik.cslm.assetsimulator.model.SensorStatus;
import com.lorlevik.cslm.assetsimulator.service.AssetService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class AssetSimulatorUiController {
	/**
	 * Captures the name before a trailing run of digits: for "Pump12" the lazy group stops at
	 * "Pump" and "12" matches the digits to the end. A name with no trailing digits does not
	 * match.
	 */
	private static final Pattern BATCH_NAME_PATTERN = Pattern.compile("^(.+?)[0-9]+$"); 

	@Autowired
	private AssetService assetService;
	
	@RequestMapping("/AssetSimulator")
	public String assetSimulator(Model model) {
		model.addAttribute("assetRows", getAssetRows());
		return "assetSimulator";
	}
	
	@PostMapping("/AssetBlock")
	public String assetBlock(Model model, @RequestParam("assetName") String assetName) {
		// The asset is not checked for null here, so an unknown name fails when its name is read
		// below.
		Asset asset = assetService.getAsset(assetName);
		model.addAttribute("asset", asset);
		model.addAttribute("sensorStatusOptions", SensorStatus.values());
		model.addAttribute("sensorStatuses", currentSensorStatuses(asset.getName()));
		model.addAttribute("sensorGroupStatuses", currentSensorGroupStatuses(asset));
		return "assetBlock";
	}
	
	/**
	 * Only consecutive assets are grouped: with the order A1, B1, A2, where A and B are not
	 * similar, the result is three rows. An empty asset set still yields one empty row, because
	 * the final add is unconditional.
	 */
	private List<List<Asset>> getAssetRows() {
		Set<Asset> assets = assetService.getAssets();
		
		List<List<Asset>> rows = new ArrayList<>();
		List<Asset> currentRow = new ArrayList<>();
		Asset lastAsset = null;
		
		for (Asset asset : assets) {
			if (lastAsset != null && !isSimilar(lastAsset, asset)) {
				rows.add(currentRow);
				currentRow = new ArrayList<>();
			}
			
			currentRow.add(asset);
			lastAsset = asset;
		}
		
		rows.add(currentRow);
		
		return rows;
	}
	
	/**
	 * Two assets are similar when they have equal asset types and the same shared-sensors flag,
	 * and, when both share sensors, the same name prefix. Non-shared assets of one type always go
	 * together.
	 */
	private boolean isSimilar(Asset asset1, Asset asset2) {
		if (!asset1.getAssetType().equals(asset2.getAssetType())) {
			return false;
		}
		
		if (asset1.isSharedSensors() != asset2.isSharedSensors()) {
			return false;
		}
		
		if (asset1.isSharedSensors() && asset2.isSharedSensors()) {
			return getPrefix(asset1).equals(getPrefix(asset2));
		}
		
		return true;
	}
	
	/**
	 * Throws IllegalArgumentException for a shared-sensor asset whose name does not end in digits,
	 * which aborts building the overview page.
	 */
	private String getPrefix(Asset batchAsset) {
		Matcher matcher = BATCH_NAME_PATTERN.matcher(batchAsset.getName());
		if (!matcher.matches()) {
			throw new IllegalArgumentException("Bad batch asset " + batchAsset.getName());
		}
		
		return matcher.group(1);
	}
	
	/**
	 * The map is keyed by sensor type name, so if two of the asset's sensors had the same type
	 * name, the one iterated last would win.
	 */
	private Map<String, SensorStatus> currentSensorStatuses(String assetName) {
		Map<String, SensorStatus> sensorStatus = new HashMap<>();
		for (Sensor sensor: assetService.getAssetSensors(assetName)) {
			sensorStatus.put(sensor.getSensorType().getName(), sensor.getState().getStatus());
		}
		
		return sensorStatus;
	}
			
	private Map<String, SensorStatus> currentSensorGroupStatuses(Asset asset) {
		Map<String, SensorStatus> sensorGroupStatus = new HashMap<>();
		// Every group defined on the asset type gets an entry, even when it resolves to null.
		for (String sensorGroupName : asset.getAssetType().getSensorGroups().keySet()) {			
			sensorGroupStatus.put(sensorGroupName, getGroupStatus(asset.getName(), sensorGroupName));
		}
		
		return sensorGroupStatus;
	}
	
	// Returns the sensor status if and only if all the sensors in the group
	// have the same status.  If not, return null.
	private SensorStatus getGroupStatus(String assetName, String sensorGroupName) {
		Set<Sensor> sensors = assetService.getAssetSensorGroup(assetName, sensorGroupName);
		if (sensors.isEmpty()) {
			return null;
		}
		
		// Any sensor serves as the reference, since each one must equal it for a status to be
		// returned.
		SensorStatus firstStatus = sensors.iterator().next().getState().getStatus();
		if (!sensors.stream().allMatch(sensor -> sensor.getState().getStatus().equals(firstStatus))) {
			return null;
		}
		
		return firstStatus;
	}
}
