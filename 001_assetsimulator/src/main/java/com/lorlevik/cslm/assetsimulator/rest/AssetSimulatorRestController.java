/*
 * Exposes a REST interface under /Assets that switches simulated sensors between states and
 * reports which assets, sensors and sensor groups exist. Each PUT handler fixes one SensorStatus
 * and hands the path values to one of two shared helpers: one for a single sensor, one for a
 * sensor group. The helpers look the target up in the injected AssetService, call setStatus on
 * every Sensor returned, and answer through getResponseMessage, which formats a text body with an
 * HTTP status. GET handlers also read from AssetService and return either the found data with 200
 * or a ResponseMessage with 404 when the service yields null.
 */
package com.lorlevik.cslm.assetsimulator.rest;

import com.lorlevik.cslm.assetsimulator.model.Asset;
import com.lorlevik.cslm.assetsimulator.model.ModelUtils;
import com.lorlevik.cslm.assetsimulator.model.ResponseMessage;
import com.lorlevik.cslm.assetsimulator.model.Sensor;
import com.lorlevik.cslm.assetsimulator.model.SensorStatus;
import com.lorlevik.cslm.assetsimulator.service.AssetService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every handler path is relative to /Assets. The Swagger annotations only describe the API for
 * documentation; the status codes and bodies actually sent come from the ResponseEntity objects
 * built in the method bodies.
 */
@RestController
@Api(tags = "All Asset Simulator Control APIs",
        description = "APIs for setting the state of asset sensors")
@RequestMapping("/Assets")
public class AssetSimulatorRestController
{
    private static final String ASSET_NAME = "assetName";
    private static final String ASSET_NAME_DESC = "The name of the asset.";
    /**
     * Same role as ASSET_NAME for the group endpoints: the placeholder text and the variable
     * binding must be identical, or Spring cannot bind the path segment.
     */
    private static final String SENSOR_GROUP = "sensorGroup";
    private static final String SENSOR_GROUP_DESC = "The name of the sensor group.";
    /**
     * Binds the sensor segment of the single-sensor endpoints; the value found there is passed to
     * AssetService.getAssetSensor as the sensor type.
     */
    private static final String SENSOR_TYPE = "sensorType";
    private static final String SENSOR_TYPE_DESC = "The name of the sensor type.";
    private static final String SUCCESS_SET_SENSOR_STATE = "Successfully set sensor state";
    private static final String SUCCESS_SET_SENSOR_GROUP_STATE = "Successfully set sensors state";
    /**
     * Documentation text only; at runtime the 404 body names the specific sensor and asset
     * instead.
     */
    private static final String ASSET_SENSOR_TYPE_NOT_FOUND = "Asset or sensor type not found";
    private static final String ASSET_SENSOR_GROUP_NOT_FOUND = "Asset or sensor group not found";
    private static final String SUCCESS_RETRIEVED_ASSET = "Successfully retrieved asset";
    private static final String SUCCESS_RETRIEVED_ASSETS = "Successfully retrieved assets";
    private static final String NO_ASSETS_FOUND = "No assets found";
    private static final String ASSET_NOT_FOUND = "Asset not found";
    /**
     * Tells Swagger that the 200 response of the listing endpoints is a collection of the declared
     * response type.
     */
    private static final String LIST_RESPONSE_CONTAINER = "List";

    private static final String SENSOR_API_TAG = "Sensor Control APIs";
    private static final String SENSOR_GROUP_API_TAG = "Sensor Group Control APIs";
    private static final String ASSET_SENSOR_INFO_API_TAG = "Asset and Sensor Information APIs";

    private static final int HTTP_OK = 200;
    private static final int HTTP_NOT_FOUND = 404;

    /**
     * Records each state-change request through the shared helpers; the GET handlers log nothing.
     */
    private static final Logger log = LoggerFactory.getLogger(AssetSimulatorRestController.class);

    /**
     * Field injection: Spring fills this after construction, so every handler assumes it is
     * already set when a request arrives.
     */
    @Autowired
    private AssetService assetService;

    @ApiOperation(value = "Causes a sensor to begin presenting data from its anomalous data sequence.",
            response = ResponseMessage.class,
            tags = SENSOR_API_TAG)
    @ApiResponses({
            @ApiResponse(code = HTTP_OK, message = SUCCESS_SET_SENSOR_STATE, response = ResponseMessage.class),
            @ApiResponse(code = HTTP_NOT_FOUND, message = ASSET_SENSOR_TYPE_NOT_FOUND, response = ResponseMessage.class)
    })
    @PutMapping("/{" + ASSET_NAME + "}/Sensors/{" + SENSOR_TYPE + "}/Anomalous")
    ResponseEntity<ResponseMessage> setSensorAnomalous(@ApiParam(value = ASSET_NAME_DESC, required = true)
                                                            @PathVariable(ASSET_NAME) String assetName,
                                                       @ApiParam(value = SENSOR_TYPE_DESC, required = true)
                                                            @PathVariable(SENSOR_TYPE) String sensorType)
    {
        // Handed to the helper only so its log line names the endpoint that was called, because
        // the same helper runs for every state.
        String methodName = "setSensorAnomalous";
        // Example: PUT /Assets/pump1/Sensors/temperature/Anomalous reaches here with assetName
        // "pump1" and sensorType "temperature"; the helper returns 200 if that sensor exists on
        // that asset, otherwise 404.
        return setSensorStatus(SensorStatus.ANOMALOUS, assetName, sensorType, methodName);
    }

    @ApiOperation(value = "Causes a sensor group to begin presenting data from their anomalous data sequences.",
            response = ResponseMessage.class,
            tags = SENSOR_GROUP_API_TAG)
    @ApiResponses({
            @ApiResponse(code = HTTP_OK, message = SUCCESS_SET_SENSOR_GROUP_STATE, response = ResponseMessage.class),
            @ApiResponse(code = HTTP_NOT_FOUND, message = ASSET_SENSOR_GROUP_NOT_FOUND, response = ResponseMessage.class)
    })
    @PutMapping("/{" + ASSET_NAME + "}/SensorGroups/{" + SENSOR_GROUP + "}/Anomalous")
    ResponseEntity<ResponseMessage> setSensorGroupAnomalous(@ApiParam(value = ASSET_NAME_DESC, required = true)
                                                                @PathVariable(ASSET_NAME) String assetName,
                                                            @ApiParam(value = SENSOR_GROUP_DESC, required = true)
                                                                @PathVariable(SENSOR_GROUP) String sensorGroup)
    {
        String methodName = "setSensorGroupAnomalous";
        // The group variant changes every sensor the service returns for the group, not just one.
        return setSensorGroupStatus(SensorStatus.ANOMALOUS, assetName, sensorGroup, methodName);
    }

    @ApiOperation(value = "Causes a sensor to begin presenting data from its normal data sequence.",
            response = ResponseMessage.class,
            tags = SENSOR_API_TAG)
    @ApiResponses({
            @ApiResponse(code = HTTP_OK, message = SUCCESS_SET_SENSOR_STATE, response = ResponseMessage.class),
            @ApiResponse(code = HTTP_NOT_FOUND, message = ASSET_SENSOR_TYPE_NOT_FOUND, response = ResponseMessage.class)
    })
    @PutMapping("/{" + ASSET_NAME + "}/Sensors/{" + SENSOR_TYPE + "}/Normal")
    ResponseEntity<ResponseMessage> setSensorNormal(@ApiParam(value = ASSET_NAME_DESC, required = true)
                                                        @PathVariable(ASSET_NAME) String assetName,
                                                    @ApiParam(value = SENSOR_TYPE_DESC, required = true)
                                                        @PathVariable(SENSOR_TYPE) String sensorType)
    {
        String methodName = "setSensorNormal";
        // Same single-sensor path as the anomalous endpoint; only the status value differs.
        return setSensorStatus(SensorStatus.NORMAL, assetName, sensorType, methodName);
    }

    @ApiOperation(value = "Causes a sensor group to begin presenting data from their normal data sequences.",
            response = ResponseMessage.class,
            tags = SENSOR_GROUP_API_TAG)
    @ApiResponses({
            @ApiResponse(code = HTTP_OK, message = SUCCESS_SET_SENSOR_GROUP_STATE, response = ResponseMessage.class),
            @ApiResponse(code = HTTP_NOT_FOUND, message = ASSET_SENSOR_GROUP_NOT_FOUND, response = ResponseMessage.class)
    })
    @PutMapping("/{" + ASSET_NAME + "}/SensorGroups/{" + SENSOR_GROUP + "}/Normal")
    ResponseEntity<ResponseMessage> setSensorGroupNormal(@ApiParam(value = ASSET_NAME_DESC, required = true)
                                                            @PathVariable(ASSET_NAME) String assetName,
                                                          @ApiParam(value = SENSOR_GROUP_DESC, required = true)
                                                            @PathVariable(SENSOR_GROUP) String sensorGroup)
    {
        String methodName = "setSensorGroupNormal";
        // Same group path as the anomalous group endpoint, with NORMAL as the target status.
        return setSensorGroupStatus(SensorStatus.NORMAL, assetName, sensorGroup, methodName);
    }

    @ApiOperation(value = "Causes a sensor to stop presenting data and enter a maintenance state.",
            response = ResponseMessage.class,
            tags = SENSOR_API_TAG)
    @ApiResponses({
        @ApiResponse(code = HTTP_OK, message = SUCCESS_SET_SENSOR_STATE, response = ResponseMessage.class),
        @ApiResponse(code = HTTP_NOT_FOUND, message = ASSET_SENSOR_TYPE_NOT_FOUND, response = ResponseMessage.class)
    })
    @PutMapping("/{" + ASSET_NAME + "}/Sensors/{" + SENSOR_TYPE + "}/Maintenance")
    ResponseEntity<ResponseMessage> setSensorMaintenance(@ApiParam(value = ASSET_NAME_DESC, required = true)
                                                            @PathVariable(ASSET_NAME) String assetName,
                                                         @ApiParam(value = SENSOR_TYPE_DESC, required = true)
                                                            @PathVariable(SENSOR_TYPE) String sensorType)
    {
        String methodName = "setSensorMaintenance";
        // Only the status value passed differs from the other sensor endpoints; whatever stops
        // data output in the maintenance state is not done here.
        return setSensorStatus(SensorStatus.MAINTENANCE, assetName, sensorType, methodName);
    }

    @ApiOperation(value = "Causes a sensor group to stop presenting data and enter a maintenance state.",
            response = ResponseMessage.class,
            tags = SENSOR_GROUP_API_TAG)
    @ApiResponses({
            @ApiResponse(code = HTTP_OK, message = SUCCESS_SET_SENSOR_GROUP_STATE, response = ResponseMessage.class),
            @ApiResponse(code = HTTP_NOT_FOUND, message = ASSET_SENSOR_GROUP_NOT_FOUND, response = ResponseMessage.class)
    })
    @PutMapping("/{" + ASSET_NAME + "}/SensorGroups/{" + SENSOR_GROUP + "}/Maintenance")
    ResponseEntity<ResponseMessage> setSensorGroupMaintenance(@ApiParam(value = ASSET_NAME_DESC, required = true)
                                                                 @PathVariable(ASSET_NAME) String assetName,
                                                              @ApiParam(value = SENSOR_GROUP_DESC, required = true)
                                                                 @PathVariable(SENSOR_GROUP) String sensorGroup)
    {
        String methodName = "setSensorGroupMaintenance";
        // Every sensor in the group receives MAINTENANCE through one call to setSensorsStatus.
        return setSensorGroupStatus(SensorStatus.MAINTENANCE, assetName, sensorGroup, methodName);
    }

    @ApiOperation(value = "Causes a sensor to stop presenting data and enter a failure state.",
            response = ResponseMessage.class,
            tags = SENSOR_API_TAG)
    @ApiResponses({
            @ApiResponse(code = HTTP_OK, message = SUCCESS_SET_SENSOR_STATE, response = ResponseMessage.class),
            @ApiResponse(code = HTTP_NOT_FOUND, message = ASSET_SENSOR_TYPE_NOT_FOUND, response = ResponseMessage.class)
    })
    @PutMapping("/{" + ASSET_NAME + "}/Sensors/{" + SENSOR_TYPE + "}/Failed")
    ResponseEntity<ResponseMessage> setSensorFailed(@ApiParam(value = ASSET_NAME_DESC, required = true)
                                                        @PathVariable(ASSET_NAME) String assetName,
                                                    @ApiParam(value = SENSOR_TYPE_DESC, required = true)
                                                        @PathVariable(SENSOR_TYPE) String sensorType)
    {
        String methodName = "setSensorFailed";
        // Sets FAILED on one sensor; the response text includes the status's display string.
        return setSensorStatus(SensorStatus.FAILED, assetName, sensorType, methodName);
    }

    @ApiOperation(value = "Causes a sensor group to stop presenting data and enter a failure state.",
            response = ResponseMessage.class,
            tags = SENSOR_GROUP_API_TAG)
    @ApiResponses({
            @ApiResponse(code = HTTP_OK, message = SUCCESS_SET_SENSOR_GROUP_STATE, response = ResponseMessage.class),
            @ApiResponse(code = HTTP_NOT_FOUND, message = ASSET_SENSOR_GROUP_NOT_FOUND, response = ResponseMessage.class)
    })
    @PutMapping("/{" + ASSET_NAME + "}/SensorGroups/{" + SENSOR_GROUP + "}/Failed")
    ResponseEntity<ResponseMessage> setSensorGroupFailed(@ApiParam(value = ASSET_NAME_DESC, required = true)
                                                             @PathVariable(ASSET_NAME) String assetName,
                                                         @ApiParam(value = SENSOR_GROUP_DESC, required = true)
                                                            @PathVariable(SENSOR_GROUP) String sensorGroup)
    {
        String methodName = "setSensorGroupFailed";
        // Sets FAILED on every sensor of the group, or returns 404 if the service finds no such
        // group.
        return setSensorGroupStatus(SensorStatus.FAILED, assetName, sensorGroup, methodName);
    }

    @ApiOperation(value = "Causes a sensor to stop presenting data and enter a disconnection state.",
            response = ResponseMessage.class,
            tags = SENSOR_API_TAG)
    @ApiResponses({
            @ApiResponse(code = HTTP_OK, message = SUCCESS_SET_SENSOR_STATE, response = ResponseMessage.class),
            @ApiResponse(code = HTTP_NOT_FOUND, message = ASSET_SENSOR_TYPE_NOT_FOUND, response = ResponseMessage.class)
    })
    @PutMapping("/{" + ASSET_NAME + "}/Sensors/{" + SENSOR_TYPE + "}/Disconnected")
    ResponseEntity<ResponseMessage> setSensorDisconnected(@ApiParam(value = ASSET_NAME_DESC, required = true)
                                                              @PathVariable(ASSET_NAME) String assetName,
                                                          @ApiParam(value = SENSOR_TYPE_DESC, required = true)
                                                              @PathVariable(SENSOR_TYPE) String sensorType)
    {
        String methodName = "setSensorDisconnected";
        // Sets DISCONNECTED on one sensor through the shared single-sensor helper.
        return setSensorStatus(SensorStatus.DISCONNECTED, assetName, sensorType, methodName);
    }

    @ApiOperation(value = "Causes a sensor group to stop presenting data and enter a disconnection state.",
            response = ResponseMessage.class,
            tags = SENSOR_GROUP_API_TAG)
    @ApiResponses({
            @ApiResponse(code = HTTP_OK, message = SUCCESS_SET_SENSOR_GROUP_STATE, response = ResponseMessage.class),
            @ApiResponse(code = HTTP_NOT_FOUND, message = ASSET_SENSOR_GROUP_NOT_FOUND, response = ResponseMessage.class)
    })
    @PutMapping("/{" + ASSET_NAME + "}/SensorGroups/{" + SENSOR_GROUP + "}/Disconnected")
    ResponseEntity<ResponseMessage> setSensorGroupDisconnected(@ApiParam(value = ASSET_NAME_DESC, required = true)
                                                                   @PathVariable(ASSET_NAME) String assetName,
                                                               @ApiParam(value = SENSOR_GROUP_DESC, required = true)
                                                                   @PathVariable(SENSOR_GROUP) String sensorGroup)
    {
        String methodName = "setSensorGroupDisconnected";
        // Sets DISCONNECTED on each sensor of the named group through the shared group helper.
        return setSensorGroupStatus(SensorStatus.DISCONNECTED, assetName, sensorGroup, methodName);
    }

    @ApiOperation(value = "Returns the existing simulated assets.",
            response = Asset.class,
            tags = ASSET_SENSOR_INFO_API_TAG)
    @ApiResponses({
            @ApiResponse(code = HTTP_OK,
                    message = SUCCESS_RETRIEVED_ASSETS,
                    response = Asset.class,
                    responseContainer = LIST_RESPONSE_CONTAINER),
            @ApiResponse(code = HTTP_NOT_FOUND,
                    message = NO_ASSETS_FOUND,
                    response = ResponseMessage.class)
    })
    @GetMapping
    ResponseEntity<?> getAssets()
    {
        // Only null counts as "not found": an empty collection passes the check and is returned as
        // an empty list with 200.
        Collection<Asset> assets = assetService.getAssets();
        if (assets != null) {
            return new ResponseEntity<>(assets, HttpStatus.OK);
        }
        else {
            // NO_ASSETS_FOUND has no format specifiers, so formatting it with no arguments leaves
            // the text unchanged.
            return getResponseMessage(HttpStatus.NOT_FOUND, NO_ASSETS_FOUND);
        }
    }

    @ApiOperation(value = "Returns the existing simulated asset names.",
            response = String.class,
            tags = ASSET_SENSOR_INFO_API_TAG)
    @ApiResponses({
            @ApiResponse(code = HTTP_OK,
                    message = SUCCESS_RETRIEVED_ASSETS,
                    response = String.class,
                    responseContainer = LIST_RESPONSE_CONTAINER),
            @ApiResponse(code = HTTP_NOT_FOUND,
                    message = NO_ASSETS_FOUND,
                    response = ResponseMessage.class)
    })
    @GetMapping("/Names")
    ResponseEntity<?> getAssetNames()
    {
        // Declared as Set here but as Collection in getAssets; both hold what getAssets returns.
        Set<Asset> assets = assetService.getAssets();
        if (assets != null) {
            // Names come from the key set of the map built by ModelUtils.convertNamedToMap, so the
            // response holds whatever keys that method assigns.
            Set<String> assetNames = ModelUtils.convertNamedToMap(assets).keySet();
            return new ResponseEntity<>(assetNames, HttpStatus.OK);
        }
        else {
            // Same null-only rule as getAssets: an empty asset set still produces 200 with an
            // empty name list.
            return getResponseMessage(HttpStatus.NOT_FOUND, NO_ASSETS_FOUND);
        }
    }

    @ApiOperation(value = "Returns an existing simulated asset.",
            response = Asset.class,
            tags = ASSET_SENSOR_INFO_API_TAG)
    @ApiResponses({
            @ApiResponse(code = HTTP_OK, message = SUCCESS_RETRIEVED_ASSET, response = Asset.class),
            @ApiResponse(code = HTTP_NOT_FOUND, message = ASSET_NOT_FOUND, response = ResponseMessage.class)
    })
    @GetMapping("/{" + ASSET_NAME + "}")
    ResponseEntity<?> getAsset(@ApiParam(value = ASSET_NAME_DESC, required = true) @PathVariable(ASSET_NAME) String assetName)
    {
        // The name arrives straight from the URL path; an unknown name makes the service return
        // null, which leads to the 404 branch.
        Asset asset = assetService.getAsset(assetName);
        if (asset != null) {
            return new ResponseEntity<>(asset, HttpStatus.OK);
        }
        else {
            // The asset name is passed as a format argument, not as part of the pattern, so a '%'
            // in the name is printed as is. Example: "pump1" gives "Asset with name 'pump1' not
            // found" with status 404.
            return getResponseMessage(HttpStatus.NOT_FOUND, "Asset with name '%s' not found", assetName);
        }
    }

    @ApiOperation(value = "Returns the sensor names for an existing simulated asset.",
            response = String.class,
            tags = ASSET_SENSOR_INFO_API_TAG)
    @ApiResponses({
            @ApiResponse(code = HTTP_OK,
                    message = SUCCESS_RETRIEVED_ASSET,
                    response = String.class,
                    responseContainer = LIST_RESPONSE_CONTAINER),
            @ApiResponse(code = HTTP_NOT_FOUND,
                    message = ASSET_NOT_FOUND,
                    response = ResponseMessage.class)
    })
    @GetMapping("/{" + ASSET_NAME + "}/SensorNames")
    ResponseEntity<?> getAssetSensorNames(@ApiParam(value = ASSET_NAME_DESC, required = true)
                                                  @PathVariable(ASSET_NAME) String assetName)
    {
        Asset asset = assetService.getAsset(assetName);
        if (asset != null) {
            // Sensor names are read from the asset's type rather than from the asset itself, via
            // the key set that convertNamedToMap builds from the type's sensor types.
            Set<String> sensorNames = ModelUtils.convertNamedToMap(asset.getAssetType().getSensorTypes()).keySet();
            return new ResponseEntity<>(sensorNames, HttpStatus.OK);
        }
        else {
            return getResponseMessage(HttpStatus.NOT_FOUND, "Asset with name '%s' not found", assetName);
        }
    }

    @ApiOperation(value = "Returns the sensor group names for an existing simulated asset.",
            response = String.class,
            tags = ASSET_SENSOR_INFO_API_TAG)
    @ApiResponses({
            @ApiResponse(code = HTTP_OK,
                    message = SUCCESS_RETRIEVED_ASSET,
                    response = String.class,
                    responseContainer = LIST_RESPONSE_CONTAINER),
            @ApiResponse(code = HTTP_NOT_FOUND,
                    message = ASSET_NOT_FOUND,
                    response = ResponseMessage.class)
    })
    @GetMapping("/{" + ASSET_NAME + "}/SensorGroupNames")
    ResponseEntity<?> getAssetSensorGroupNames(@ApiParam(value = ASSET_NAME_DESC, required = true)
                                                        @PathVariable(ASSET_NAME) String assetName)
    {
        Asset asset = assetService.getAsset(assetName);
        if (asset != null) {
            // getSensorGroups is a map keyed by group name, so its key set serves directly as the
            // list of group names without conversion.
            Set<String> sensorGroupNames = asset.getAssetType().getSensorGroups().keySet();
            return new ResponseEntity<>(sensorGroupNames, HttpStatus.OK);
        }
        else {
            return getResponseMessage(HttpStatus.NOT_FOUND, "Asset with name '%s' not found", assetName);
        }
    }

    /**
     * Shared body of the five single-sensor PUT endpoints: logs the call, resolves the sensor,
     * applies the status, and picks 200 or 404 based on whether the lookup returned null.
     */
    private ResponseEntity<ResponseMessage> setSensorStatus(SensorStatus sensorStatus, String assetName,
                                                            String sensorType, String methodName)
    {
        // Example log line: "setSensorFailed called with (assetName, sensorType): (pump1,
        // temperature)".
        log.info(String.format("%s called with (assetName, sensorType): (%s, %s)", methodName, assetName, sensorType));
        Sensor sensor = assetService.getAssetSensor(assetName, sensorType);
        if (sensor != null) {
            // The status is set on the Sensor object that AssetService returned; this controller
            // keeps no copy of its own.
            setSensorsStatus(sensorStatus, sensor);
            // The third argument is the status's display string, not the enum name, so the
            // response shows whatever SensorStatus.getDisplayString returns.
            return getResponseMessage(HttpStatus.OK, "Set state of sensor '%s' on asset '%s' to %s", sensorType, assetName,
                    sensorStatus.getDisplayString());
        }
        else {
            // A null result does not show whether the asset or the sensor was missing; the message
            // names both values either way.
            return getResponseMessage(HttpStatus.NOT_FOUND, "Sensor '%s' on asset '%s' does not exist", sensorType, assetName);
        }
    }

    /**
     * Shared body of the five group PUT endpoints; follows the same steps as setSensorStatus, but
     * over a set of sensors.
     */
    private ResponseEntity<ResponseMessage> setSensorGroupStatus(SensorStatus sensorStatus, String assetName,
                                                                 String sensorGroup, String methodName)
    {
        log.info(String.format("%s called with (assetName, sensorGroup): (%s, %s)", methodName, assetName, sensorGroup));
        // Null means the asset or the group was not found. An empty set is not null, so it is
        // reported as success even though no sensor changes.
        Set<Sensor> sensors = assetService.getAssetSensorGroup(assetName, sensorGroup);
        if (sensors != null) {
            // The set is copied into an array so it fits the varargs parameter; an empty set
            // yields a zero-length array, and the loop then does nothing.
            setSensorsStatus(sensorStatus, sensors.toArray(new Sensor[0]));
            return getResponseMessage(HttpStatus.OK, "Set state of sensor group '%s' on asset '%s' to %s", sensorGroup,
                    assetName, sensorStatus.getDisplayString());
        }
        else {
            return getResponseMessage(HttpStatus.NOT_FOUND, "Sensor group '%s' on asset '%s' does not exist", sensorGroup,
                    assetName);
        }
    }

    /**
     * Varargs lets the single-sensor path pass one Sensor and the group path pass an array, both
     * through the same loop.
     */
    private void setSensorsStatus(SensorStatus sensorStatus, Sensor... sensors)
    {
        for (Sensor sensor : sensors) {
            // A null element in the array would throw here; the helpers above check only that the
            // lookup result as a whole is non-null.
            sensor.setStatus(sensorStatus);
        }
    }

    /**
     * Every text reply and both error paths go through here. The pattern is run through
     * String.format, so a literal '%' in a pattern would be read as a format specifier, while
     * values passed in messageArgs are inserted as they are.
     */
    private ResponseEntity<ResponseMessage> getResponseMessage(HttpStatus status, String message, Object... messageArgs)
    {
        // The formatted text is wrapped in a ResponseMessage, and the given status becomes the
        // HTTP status of the response.
        return new ResponseEntity<>(new ResponseMessage(String.format(message, messageArgs)), status);
    }
}
