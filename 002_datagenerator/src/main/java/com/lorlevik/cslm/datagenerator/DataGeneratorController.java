/*
 * Exposes a REST interface for defining numeric data sequences, storing them in Redis under their
 * names, and drawing values from them. Each creation endpoint builds a sequence from request
 * parameters or an uploaded file, checks it with a type-specific validator, stamps its create and
 * update times, and writes it to Redis through saveSequences and persistSequence. Composite
 * sequences do not reference their components by name; they hold copies fetched through
 * getComponentCopies at creation time. Data generation loads a stored sequence, advances it, and
 * writes it back, so each call continues from where the previous one stopped. Failures are
 * returned as a ResponseMessage body with 403 or 404 rather than as thrown exceptions.
 */
package com.lorlevik.cslm.datagenerator;

import static org.springframework.http.MediaType.MULTIPART_FORM_DATA_VALUE;

import com.lorlevik.cslm.datagenerator.sequence.AdditiveSequence;
import com.lorlevik.cslm.datagenerator.sequence.FixedSequence;
import com.lorlevik.cslm.datagenerator.sequence.MultiPartSequence;
import com.lorlevik.cslm.datagenerator.sequence.NormalDistribution;
import com.lorlevik.cslm.datagenerator.sequence.Sequence;
import com.lorlevik.cslm.datagenerator.sequence.SequenceExistenceException;
import com.lorlevik.cslm.datagenerator.sequence.SineWaveSequence;
import com.lorlevik.cslm.datagenerator.sequence.TwoStateSequence;
import com.lorlevik.cslm.datagenerator.sequence.UniformDistribution;
import com.lorlevik.cslm.datagenerator.sequence.validation.AdditiveSequenceValidator;
import com.lorlevik.cslm.datagenerator.sequence.validation.CopiedSequenceValidator;
import com.lorlevik.cslm.datagenerator.sequence.validation.FixedSequenceValidator;
import com.lorlevik.cslm.datagenerator.sequence.validation.MultiPartSequenceValidator;
import com.lorlevik.cslm.datagenerator.sequence.validation.NormalDistributionValidator;
import com.lorlevik.cslm.datagenerator.sequence.validation.SequenceValidator;
import com.lorlevik.cslm.datagenerator.sequence.validation.SineWaveSequenceValidator;
import com.lorlevik.cslm.datagenerator.sequence.validation.TwoStateSequenceValidator;
import com.lorlevik.cslm.datagenerator.sequence.validation.UniformDistributionValidator;
import com.lorlevik.cslm.datagenerator.sequence.validation.ValidationMessage;
import com.lorlevik.cslm.datagenerator.service.FileParseException;
import com.lorlevik.cslm.datagenerator.service.FileParseService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.Errors;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Redis is the only state between requests: the controller keeps nothing per request, and every
 * create, generate, copy or delete goes straight to the store.
 */
@RestController
@Api(tags="All Sequence APIs", description="API for creating, managing, and getting data from sequences")
public class DataGeneratorController {

    /**
     * Used with the single-argument form of getResponseMessage, so the '%s' is filled with the
     * sequence name that was not found.
     */
    private static final String SEQUENCE_NOT_FOUND = "Sequence with name '%s' not found";
    private static final String NAME_PARAMETER = "name";
    private static final String NAME_UNIQUE_MSG = "The name for the new data sequence. The name must be unique.";
    private static final String SEQUENCE_VALIDATION_ERROR_MSG = "Sequence validation error";
    private static final String SUCCESSFULLY_CREATED_SEQUENCE_MSG = "Successfully created sequence";
    private static final String NEW_BASIC_SEQUENCE_API_TAG = "New Basic Sequence APIs";
    private static final String NEW_COMPOSITE_SEQUENCE_API_TAG = "New Composite Sequence APIs";
    private static final String SEQUENCE_DATA_GENERATION_API_TAG = "Sequence Data Generation APIs";
    private static final String SEQUENCE_MANAGEMENT_API_TAG = "Sequence Management APIs";

    /**
     * Keys are sequence names and values are whole Sequence objects, so a name identifies exactly
     * one stored sequence, and a later write under the same name replaces the earlier value.
     */
    @Autowired
    private RedisTemplate<String, Sequence> redis;
    @Autowired
    private FileParseService fileParseService;
    /**
     * Each validator is tied to one sequence type through SequenceValidator<T>, so saveSequence
     * only accepts the validator that matches the concrete type it is given.
     */
    @Autowired
    private NormalDistributionValidator normalDistValidator;
    @Autowired
    private UniformDistributionValidator uniformDistValidator;
    @Autowired
    private FixedSequenceValidator fixedSequenceValidator;
    @Autowired
    private TwoStateSequenceValidator twoStateSequenceValidator;
    @Autowired
    private SineWaveSequenceValidator sineWaveSequenceValidator;
    @Autowired
    private AdditiveSequenceValidator additiveSequenceValidator;
    @Autowired
    private MultiPartSequenceValidator multiPartSequenceValidator;
    @Autowired
    private CopiedSequenceValidator copiedSequenceValidator;

    // Basic Sequence Creation

    @ApiOperation(value="Creates a data sequence drawn from a normal distribution.", tags=NEW_BASIC_SEQUENCE_API_TAG)
    @ApiResponses({
        @ApiResponse(code=201, message=SUCCESSFULLY_CREATED_SEQUENCE_MSG, response=NormalDistribution.class),
        @ApiResponse(code=403, message=SEQUENCE_VALIDATION_ERROR_MSG, response=ResponseMessage.class)
    })
    @PostMapping("/NormalSequence")
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<?> createNormalSequence(
            @ApiParam(value=NAME_UNIQUE_MSG, required=true) @RequestParam(value=NAME_PARAMETER) String name,
            @ApiParam(value="The distribution mean.", required=true) @RequestParam("mean") double mean,
            @ApiParam(value="The distribution standard deviation.", required=true) @RequestParam("deviation") double deviation) {
        // The object is built before any check is made. Invalid parameters are caught by the
        // validator inside saveSequence, not by the constructor call here.
        NormalDistribution sequence = new NormalDistribution(name, mean, deviation);
        Errors errors = saveSequence(sequence, normalDistValidator);
        if (errors.hasErrors()) {
            // Validation failures are answered with 403, matching the documented response for this
            // endpoint. The message names the sequence and joins every validation error.
            return getResponseMessage(HttpStatus.FORBIDDEN, getErrorMessage(sequence, errors));
        }
        // On success the body is the same object that was stored, including the create and update
        // stamps set during saving.
        return new ResponseEntity<>(sequence, HttpStatus.CREATED);
    }

    @ApiOperation(value="Creates a data sequence drawn from a uniform distribution.", tags=NEW_BASIC_SEQUENCE_API_TAG)
    @ApiResponses({
        @ApiResponse(code=201, message=SUCCESSFULLY_CREATED_SEQUENCE_MSG, response=UniformDistribution.class),
        @ApiResponse(code=403, message=SEQUENCE_VALIDATION_ERROR_MSG, response=ResponseMessage.class)
    })
    @PostMapping("/UniformSequence")
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<?> createUniformSequence(
            @ApiParam(value=NAME_UNIQUE_MSG, required=true) @RequestParam(value=NAME_PARAMETER) String name,
            @ApiParam(value="The distribution minimum (inclusive).", required=true) @RequestParam("minimum") double minimum,
            @ApiParam(value="The distribution maximum (inclusive).", required=true) @RequestParam("maximum") double maximum) {
        UniformDistribution sequence = new UniformDistribution(name, minimum, maximum);
        Errors errors = saveSequence(sequence, uniformDistValidator);
        if (errors.hasErrors()) {
            return getResponseMessage(HttpStatus.FORBIDDEN, getErrorMessage(sequence, errors));
        }
        return new ResponseEntity<>(sequence, HttpStatus.CREATED);
    }

    @ApiOperation(value="Creates a data sequence to repeat one or more values from a file.",
            tags=NEW_BASIC_SEQUENCE_API_TAG)
    @ApiResponses({
        @ApiResponse(code=201, message=SUCCESSFULLY_CREATED_SEQUENCE_MSG, response=FixedSequence.class),
        @ApiResponse(code=403, message=SEQUENCE_VALIDATION_ERROR_MSG, response=ResponseMessage.class)
    })
    @PostMapping(path="/FixedSequenceFromFile", consumes=MULTIPART_FORM_DATA_VALUE)
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<?>
    createFixedSequenceFromFile(
            @ApiParam(value=NAME_UNIQUE_MSG, required=true) @RequestParam(value=NAME_PARAMETER) String name,
            @ApiParam(value="A simple text file containing the list of values to repeat, one per line.", required=true)
            @RequestPart("file") MultipartFile file) {
        // Parsing happens before the sequence is built. A file that cannot be read as one number
        // per line stops the request with 403 and the parser's message, and nothing is stored.
        List<Double> values;
        try {
            values = fileParseService.readValueList(file);
        } catch (FileParseException fpe) {
            // The parser's message is passed without format arguments, so getResponseMessage
            // returns it unchanged and any '%' in it is never read as a format specifier.
            return getResponseMessage(HttpStatus.FORBIDDEN, fpe.getMessage());
        }
        FixedSequence sequence = new FixedSequence(name, values);
        Errors errors = saveSequence(sequence, fixedSequenceValidator);
        if (errors.hasErrors()) {
            return getResponseMessage(HttpStatus.FORBIDDEN, getErrorMessage(sequence, errors));
        }
        return new ResponseEntity<>(sequence, HttpStatus.CREATED);
    }

    @ApiOperation(value="Creates data sequences to repeat one or more values from the columns of a CSV file.",
            tags=NEW_BASIC_SEQUENCE_API_TAG)
    @ApiResponses({
        @ApiResponse(code=201, message="Successfully created sequences", response=FixedSequence.class,
                responseContainer="List"),
        @ApiResponse(code=403, message=SEQUENCE_VALIDATION_ERROR_MSG, response=ResponseMessage.class)
    })
    @PostMapping(path="/FixedSequencesFromCSV", consumes=MULTIPART_FORM_DATA_VALUE)
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<?>
    createFixedSequencesFromCsv(
            @ApiParam(value="A CSV file containing lists of values to repeat, one list per column, with each column "
                    + "header being the name for the data sequence, and each row of the column being one value of the "
                    + "sequence.", required=true) @RequestPart("file") MultipartFile file) {
        // Each map key is a CSV column header and becomes a sequence name. The list under that key
        // holds that column's values in row order.
        Map<String, List<Double>> nameToValues;
        try {
            nameToValues = fileParseService.readListsFromCsv(file);
        } catch (FileParseException fpe) {
            return getResponseMessage(HttpStatus.FORBIDDEN, fpe.getMessage());
        }
        // One FixedSequence is built per column. No sequence is stored until the whole group has
        // passed validation.
        List<FixedSequence> sequences = nameToValues.entrySet().stream()
                .map(entry -> new FixedSequence(entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());
        // The right side of the pair is the first sequence that failed validation. It is null when
        // every sequence passed.
        Pair<Errors, FixedSequence> result = saveSequences(sequences, fixedSequenceValidator);
        Errors errors = result.getLeft();
        if (errors.hasErrors()) {
            // Only the first failing column is reported. Because saveSequences validates every
            // column before writing any, a failure here means none of the CSV's sequences were
            // stored.
            return getResponseMessage(HttpStatus.FORBIDDEN, getErrorMessage(result.getRight(), errors));
        }
        // The response lists every created sequence, in the order produced by the parsed map's
        // entry set.
        return new ResponseEntity<>(sequences, HttpStatus.CREATED);
    }

    // Composite Sequence Creation

    @ApiOperation(value="Creates a data sequence that chooses values from one of two other sequences based on a hidden"
            + " state.",
            tags=NEW_COMPOSITE_SEQUENCE_API_TAG)
    @ApiResponses({
        @ApiResponse(code=201, message=SUCCESSFULLY_CREATED_SEQUENCE_MSG, response=TwoStateSequence.class),
        @ApiResponse(code=403, message=SEQUENCE_VALIDATION_ERROR_MSG, response=ResponseMessage.class),
        @ApiResponse(code=404, message="Component sequence not found", response=ResponseMessage.class)
    })
    @PostMapping("/TwoStateSequence")
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<?>
    createTwoStateSequence(@ApiParam(value=NAME_UNIQUE_MSG, required=true) @RequestParam(NAME_PARAMETER) String name,
            @ApiParam(value="The existing sequence used when the system is in its first state.", required=true)
            @RequestParam("sequence1") String sequence1,
            @ApiParam(value="The existing sequence used when the system is in its second state.", required=true)
            @RequestParam("sequence2") String sequence2,
            @ApiParam(value="The probability of transitioning from the first state to the second state before "
                    + "generating a data value.", required=true)
            @RequestParam("state1To2TransitionProbability") double state1To2TransitionProbability,
            @ApiParam(value="The probability of transitioning from the second state to the first state before "
                    + "generating a data value.", required=true)
            @RequestParam("state2To1TransitionProbability") double state2To1TransitionProbability) {
        // The two names are joined into the same comma-delimited form the other composite
        // endpoints accept, so component lookup and copying share one helper. For example, "a" and
        // "b" become "a,b".
        StringBuilder components = new StringBuilder();
        components.append(sequence1).append(',').append(sequence2);
        List<Sequence> componentCopies;
        try {
            // A missing component stops creation with 404 before any state is checked or stored.
            componentCopies = getComponentCopies(components.toString());
        } catch (SequenceExistenceException see) {
            return getResponseMessage(HttpStatus.NOT_FOUND, see.getMessage());
        }
        // Index 0 is the first-state sequence and index 1 the second-state sequence, following the
        // order in which the names were joined above.
        TwoStateSequence sequence = new TwoStateSequence(name, componentCopies.get(0), componentCopies.get(1),
                state1To2TransitionProbability, state2To1TransitionProbability);
        Errors errors = saveSequence(sequence, twoStateSequenceValidator);
        if (errors.hasErrors()) {
            return getResponseMessage(HttpStatus.FORBIDDEN, getErrorMessage(sequence, errors));
        }
        return new ResponseEntity<>(sequence, HttpStatus.CREATED);
    }

    @ApiOperation(value="Creates a data sequence by scheduling other sequences to use after specified intervals.",
            tags=NEW_COMPOSITE_SEQUENCE_API_TAG)
    @ApiResponses({
        @ApiResponse(code=201, message=SUCCESSFULLY_CREATED_SEQUENCE_MSG, response=AdditiveSequence.class),
        @ApiResponse(code=403, message=SEQUENCE_VALIDATION_ERROR_MSG, response=ResponseMessage.class),
        @ApiResponse(code=404, message="Component sequence not found", response=ResponseMessage.class)
    })
    @PostMapping("/MultiPartSequence")
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<?>
    createMultiPartSequence(@ApiParam(value=NAME_UNIQUE_MSG, required=true) @RequestParam(NAME_PARAMETER) String name,
            @ApiParam(value="The comma-delimited list of existing sequences to use.", required=true)
            @RequestParam("components") String components,
            @ApiParam(value="The comma-delimited list of data point counts for each component sequence.",
                    required=true) @RequestParam("intervals") String intervals,
            @ApiParam(value="If true, restarts from the beginning when the last interval count is reached. If false,"
                    + " continues generating data from the last component sequence.", required=true)
            @RequestParam("repeat") boolean repeat) {
        // Components are resolved before intervals are parsed, so a request with both an unknown
        // component and malformed intervals is answered with 404, not 403.
        List<Sequence> componentCopies;
        try {
            componentCopies = getComponentCopies(components);
        } catch (SequenceExistenceException see) {
            return getResponseMessage(HttpStatus.NOT_FOUND, see.getMessage());
        }
        List<Integer> intervalsList;
        try {
            // Each comma-separated entry must parse as an int on its own. For example, "10,20"
            // gives [10, 20], but "10, 20" fails on " 20" because the space is not stripped.
            intervalsList = getIntervalsInIntegers(intervals);
        } catch (NumberFormatException nfe) {
            // The raw intervals text is passed as a format argument, so the response echoes
            // exactly what the client sent.
            return getResponseMessage(HttpStatus.FORBIDDEN, "Intervals must be a comma-delimited list of integers: '%s'", intervals);
        }
        // The component list and interval list are passed in the same order they were given. Any
        // check that pairs them up is left to the validator.
        MultiPartSequence sequence = new MultiPartSequence(name, componentCopies, intervalsList, repeat);
        Errors errors = saveSequence(sequence, multiPartSequenceValidator);
        if (errors.hasErrors()) {
            return getResponseMessage(HttpStatus.FORBIDDEN, getErrorMessage(sequence, errors));
        }
        return new ResponseEntity<>(sequence, HttpStatus.CREATED);
    }

    @ApiOperation(value="Creates a data sequence describing a sine wave.", tags=NEW_BASIC_SEQUENCE_API_TAG)
    @ApiResponses({
        @ApiResponse(code=201, message=SUCCESSFULLY_CREATED_SEQUENCE_MSG, response=SineWaveSequence.class),
        @ApiResponse(code=403, message=SEQUENCE_VALIDATION_ERROR_MSG, response=ResponseMessage.class)
    })
    @PostMapping("/SineWaveSequence")
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<?> createSineWaveSequence(
            @ApiParam(value=NAME_UNIQUE_MSG, required=true) @RequestParam(NAME_PARAMETER) String name,
            @ApiParam(value="The amplitude of the wave.", required=true) @RequestParam("amplitude") double amplitude,
            @ApiParam(value="The length of the wave, governing the number of data points in each cycle.",
                required=true) @RequestParam("wavelength") double wavelength) {
        // The constructor takes wavelength before amplitude, the reverse of the request parameter
        // order, so the arguments are swapped on purpose here.
        SineWaveSequence sequence = new SineWaveSequence(name, wavelength, amplitude);
        Errors errors = saveSequence(sequence, sineWaveSequenceValidator);
        if (errors.hasErrors()) {
            return getResponseMessage(HttpStatus.FORBIDDEN, getErrorMessage(sequence, errors));
        }
        return new ResponseEntity<>(sequence, HttpStatus.CREATED);
    }

    @ApiOperation(value="Creates a data sequence by summing values from other sequences.", tags=NEW_COMPOSITE_SEQUENCE_API_TAG)
    @ApiResponses({
        @ApiResponse(code=201, message=SUCCESSFULLY_CREATED_SEQUENCE_MSG, response=AdditiveSequence.class),
        @ApiResponse(code=403, message=SEQUENCE_VALIDATION_ERROR_MSG, response=ResponseMessage.class),
        @ApiResponse(code=404, message="Component sequence not found", response=ResponseMessage.class)
    })
    @PostMapping("/AdditiveSequence")
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<?>
    createAdditiveSequence(@ApiParam(value=NAME_UNIQUE_MSG, required=true) @RequestParam(NAME_PARAMETER) String name,
            @ApiParam(value="The comma-delimited list of existing sequences to sum.", required=true)
            @RequestParam("components") String components) {
        List<Sequence> componentCopies;
        try {
            // Each named component is copied. Later data generation from this additive sequence
            // advances its own copies and leaves the stored originals where they were.
            componentCopies = getComponentCopies(components);
        } catch (SequenceExistenceException see) {
            return getResponseMessage(HttpStatus.NOT_FOUND, see.getMessage());
        }
        // Listing one name twice, for example "a,a", gives two independent copies of "a", and both
        // are summed.
        AdditiveSequence sequence = new AdditiveSequence(name, componentCopies);
        Errors errors = saveSequence(sequence, additiveSequenceValidator);
        if (errors.hasErrors()) {
            return getResponseMessage(HttpStatus.FORBIDDEN, getErrorMessage(sequence, errors));
        }
        return new ResponseEntity<>(sequence, HttpStatus.CREATED);
    }

    // Data Generation

    @ApiOperation(value="Generates the latest data from a sequence.", tags=SEQUENCE_DATA_GENERATION_API_TAG)
    @ApiResponses({
        @ApiResponse(code=200, message="Successfully generated data", response=Double.class,
                responseContainer="List"),
        @ApiResponse(code=404, message="Sequence not found", response=ResponseMessage.class)
    })
    @PostMapping("/GenerateData/{name}/{count}")
    public ResponseEntity<?>
    generateData(@ApiParam(value="The name of the existing sequence to get data from.", required=true)
            @PathVariable(NAME_PARAMETER) String name,
            @ApiParam(value="How many data points to retrieve.", required=true)
            @PathVariable("count") int count,
            @ApiParam(value="Whether to reset the sequence to its initial state before retrieving data points.")
            @RequestParam(value="reset", required=false) boolean reset) {
        // The sequence's full state is read from Redis. The changes made below only last because
        // the sequence is written back at the end.
        Sequence sequence = redis.opsForValue().get(name);
        if (sequence != null) {
            // Resetting happens before drawing, so with reset=true the returned values start from
            // the sequence's initial state.
            if (reset) {
                sequence.reset();
            }
            // The count is passed through unchanged. How zero or negative counts behave depends on
            // the sequence's own nextElements.
            List<Double> result = sequence.nextElements(count);
            sequence.setUpdateStamp(new Date());
            // Writing back saves the advanced position for the next call. For a sequence with a
            // lifetime, it also restarts the expiry. With a 24-hour lifetime, the key expires 24
            // hours after this call rather than 24 hours after creation.
            persistSequence(sequence);
            return new ResponseEntity<>(result, HttpStatus.OK);
        }
        return getResponseMessage(HttpStatus.NOT_FOUND, SEQUENCE_NOT_FOUND, name);
    }

    // Sequence Management

    @ApiOperation(value="Lists currently stored sequences.", tags=SEQUENCE_MANAGEMENT_API_TAG)
    @ApiResponses({
        @ApiResponse(code=200, message="Successfully retrieved sequences", response=Sequence.class,
                responseContainer="List")
    })
    @GetMapping("/Sequences")
    public ResponseEntity<?> getSequences() {
        // Every key in the store is listed and all values are fetched in one multiGet. The result
        // therefore includes whatever Sequence values are currently stored under any key.
        List<Sequence> sequences = redis.opsForValue().multiGet(redis.keys("*"));
        return new ResponseEntity<>(sequences, HttpStatus.OK);
    }

    @ApiOperation(value="Gets information for the sequence with the given name.", tags=SEQUENCE_MANAGEMENT_API_TAG)
    @ApiResponses({
        @ApiResponse(code=200, message="Successfully retrieved sequence", response=Sequence.class),
        @ApiResponse(code=404, message="Sequence not found", response=ResponseMessage.class)
    })
    @GetMapping("/Sequences/{name}")
    public ResponseEntity<?>
    getSequence(@ApiParam(value="The name of the existing data sequence.", required=true)
            @PathVariable(value=NAME_PARAMETER) String name) {
        // This is a plain read. Unlike generateData, it neither advances the sequence nor writes
        // it back.
        Sequence sequence = redis.opsForValue().get(name);
        if (sequence != null) {
            return new ResponseEntity<>(sequence, HttpStatus.OK);
        }
        return getResponseMessage(HttpStatus.NOT_FOUND, SEQUENCE_NOT_FOUND, name);
    }

    @ApiOperation(value="Creates a copy of an existing sequence in its starting state.", tags=SEQUENCE_MANAGEMENT_API_TAG)
    @ApiResponses({
        @ApiResponse(code=201, message="Successfully copied sequence", response=Sequence.class),
        @ApiResponse(code=403, message=SEQUENCE_VALIDATION_ERROR_MSG, response=ResponseMessage.class),
        @ApiResponse(code=404, message="Source sequence not found", response=ResponseMessage.class)
    })
    @PostMapping("/Sequences/{source}/Copy")
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<?>
    copySequence(@ApiParam(value="The name of the existing sequence to copy.", required=true)
            @PathVariable("source") String source,
            @ApiParam(value="The name of the new, copied sequence. If not provided, a name will be automatically generated. The name must be unique.", required=false)
            @RequestParam(value="target", required=false) String target,
            @ApiParam(value="Time after which the copy may be auto-deleted, in hours. Generating data from the copy resets its lifetime. If not provided, the copy will never be automatically deleted.", required=false)
            @RequestParam(value="lifetime", required=false) Long lifetime) {
        Sequence sequence = redis.opsForValue().get(source);
        if (sequence != null) {
            // An empty or absent target name falls back to the no-argument copy, which picks the
            // name itself. Both forms of copy come from the stored sequence's own implementation.
            Sequence copy = StringUtils.isNotEmpty(target) ? sequence.copy(target) : sequence.copy();
            // The lifetime is set on the copy only, never on the source. persistSequence later
            // reads it back in hours to apply it as the Redis expiry.
            if (lifetime != null) {
                copy.setLifetime(lifetime, TimeUnit.HOURS);
            }
            // The copy goes through the same validate-then-stamp-then-store path as newly created
            // sequences, so it gets fresh create and update stamps.
            Errors errors = saveSequence(copy, copiedSequenceValidator);
            if (errors.hasErrors()) {
                return getResponseMessage(HttpStatus.FORBIDDEN, getErrorMessage(copy, errors));
            }
            return new ResponseEntity<>(copy, HttpStatus.CREATED);
        }
        return getResponseMessage(HttpStatus.NOT_FOUND, SEQUENCE_NOT_FOUND, source);
    }

    @ApiOperation(value="Deletes the sequence with the given name.", tags=SEQUENCE_MANAGEMENT_API_TAG)
    @ApiResponses({
        @ApiResponse(code=200, message="Successfully deleted sequence", response=ResponseMessage.class),
        @ApiResponse(code=404, message="Sequence not found", response=ResponseMessage.class)
    })
    @DeleteMapping("/Sequences/{name}")
    public ResponseEntity<?>
    deleteSequence(@ApiParam(value="The name of the existing sequence to delete.", required=true)
            @PathVariable(NAME_PARAMETER) String name) {
        // The name is checked before deleting so that an unknown name gets a 404 instead of a
        // silent success.
        if (redis.hasKey(name)) {
            redis.delete(name);
            return getResponseMessage(HttpStatus.OK, "Sequence with name '%s' deleted", name);
        }
        return getResponseMessage(HttpStatus.NOT_FOUND, SEQUENCE_NOT_FOUND, name);
    }

    // Utility Methods

    private <T extends Sequence> Errors
    saveSequence(T sequence, SequenceValidator<T> validator) {
        // A single sequence is wrapped in a one-element list so both the single and batch paths
        // share the same validation and storage steps. Only the Errors half of the result is
        // needed, because the caller already holds the sequence.
        Pair<Errors, T> errorsSequencePair = saveSequences(Arrays.asList(sequence), validator);
        return errorsSequencePair.getLeft();
    }

    private <T extends Sequence> Pair<Errors, T>
    saveSequences(Collection<T> sequences, SequenceValidator<T> validator) {
        // An empty collection is refused outright. Without this, errors would stay null, and
        // callers would call hasErrors on null.
        if (sequences == null || sequences.isEmpty()) {
            throw new IllegalArgumentException("sequences must not be empty");
        }
        Errors errors = null;
        // Validation runs over the whole collection before anything is stored, so a batch is
        // written in full or not at all as far as validation is concerned. The first invalid
        // sequence stops the loop and is returned with its errors.
        for (T sequence : sequences) {
            errors = validator.validateSequence(sequence);
            if (errors.hasErrors()) {
                return Pair.of(errors, sequence);
            }
        }
        // Only reached when every sequence passed. Each sequence gets its own timestamp, taken
        // once and used for both create and update, so on a new sequence the two stamps are equal.
        for (T sequence : sequences) {
            Date currentTimestamp = new Date();
            sequence.setCreateStamp(currentTimestamp);
            sequence.setUpdateStamp(currentTimestamp);
            persistSequence(sequence);
        }
        // The errors returned here are those of the last validated sequence, which had none. The
        // null right side tells callers there is no failing sequence.
        return Pair.of(errors, null);
    }

    private void persistSequence(Sequence sequence) {
        // The lifetime is read in hours, the same unit copySequence uses to set it. A null
        // lifetime means no expiry.
        Long lifetime = sequence.getLifetime(TimeUnit.HOURS);
        if (lifetime == null) {
            // Stored without a timeout, so the key stays until it is deleted.
            redis.opsForValue().set(sequence.getName(), sequence);
        } else {
            // This set with a timeout replaces any previous expiry, which is how each save
            // restarts the full lifetime.
            redis.opsForValue().set(sequence.getName(), sequence, lifetime, TimeUnit.HOURS);
        }
    }

    private String getErrorMessage(Sequence sequence, Errors errors) {
        StringBuilder errorBuilder = new StringBuilder(100);
        // The sequence is rendered through its toString, so the level of detail in the message
        // depends on each Sequence type.
        errorBuilder.append("Failed to create sequence ").append(sequence).append(". Errors: ");
        List<String> errorMessages = ValidationMessage.getErrorMessages(errors);
        // Messages are joined with ", ". For example, two validation errors produce "…Errors:
        // first, second".
        errorBuilder.append(StringUtils.join(errorMessages, ", "));
        return errorBuilder.toString();
    }

    private List<Sequence> getComponentCopies(String components) throws SequenceExistenceException {
        List<Sequence> componentCopies = new ArrayList<Sequence>();
        // Names are split on bare commas and not trimmed, so "a, b" looks up "a" and " b".
        // Trailing empty entries are dropped by String.split, so "a,b," finds the same two names
        // as "a,b".
        for (String componentName : components.split(",")) {
            Sequence component = redis.opsForValue().get(componentName);
            if (component == null) {
                // Lookup stops at the first missing name. Copies made for earlier names are thrown
                // away, and nothing is stored.
                throw new SequenceExistenceException(
                    String.format("Component sequence with name '%s' not found", componentName));
            }
            // Each component is stored as a copy, which separates the composite's state from the
            // stored component. Generating from one does not move the other.
            componentCopies.add(component.copy());
        }
        return componentCopies;
    }

    private List<Integer> getIntervalsInIntegers(String intervals) {
        String [] intervalsArray =  intervals.split(",");
        List<Integer> intList = new ArrayList<Integer>();
        for (int i = 0; i < intervalsArray.length; i++) {
            // A NumberFormatException from any entry leaves this method unhandled. The caller
            // catches it and answers with 403.
            intList.add(Integer.parseInt(intervalsArray[i]));
        }
        return intList;
    }

    private ResponseEntity<ResponseMessage> getResponseMessage(HttpStatus status, String message,
            Object... messageArgs) {
        // String.format is only applied when arguments are given. A message passed alone, such as
        // an exception text, is used as is, so a literal '%' in it cannot cause a formatting
        // error.
        return new ResponseEntity<>(new ResponseMessage(messageArgs.length == 0 ? message : String.format(message, messageArgs)), status);
    }
}
