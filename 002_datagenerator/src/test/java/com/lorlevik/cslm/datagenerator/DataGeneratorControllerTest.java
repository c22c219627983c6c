/*
 * Drives the data generator's HTTP endpoints end to end with MockMvc, checking status codes, JSON
 * bodies and what ends up in Redis. Sequences are created from form parameters or uploaded files,
 * advanced with /GenerateData, listed, copied and deleted. Invalid requests are checked for their
 * error messages and, in several tests, for leaving Redis unchanged. Small helpers build form
 * posts, multipart uploads and generate calls, and the Redis template is used directly to inspect
 * keys and expiry times.
 */
package com.lorlevik.cslm.datagenerator;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.lorlevik.cslm.datagenerator.sequence.Sequence;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Runs every endpoint through the real controller, validators and a local Redis server. The tests
 * use Redis database 15 and empty it before each test.
 */
@SpringBootTest(properties = "spring.redis.database=15")
@AutoConfigureMockMvc
class DataGeneratorControllerTest {

    @Autowired
    private MockMvc mvc;

    /**
     * Used here only to inspect or empty the store, never to create sequences, so every sequence
     * goes through the endpoints.
     */
    @Autowired
    private RedisTemplate<String, Sequence> redis;

    @BeforeEach
    void emptyDatabase() {
        // Flushes the whole selected database, so each test starts with no sequences and key
        // counts such as the one in rejectsInvalidSequences are exact.
        redis.getConnectionFactory().getConnection().flushDb();
    }

    /**
     * Posts the name/value pairs as request parameters, which MockMvc delivers like form fields.
     */
    private ResultActions create(String path, String... params) throws Exception {
        return mvc.perform(post(path).params(toParams(params)));
    }

    /**
     * Reads params as alternating names and values; an odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private static MultiValueMap<String, String> toParams(String... params) {
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.add(params[i], params[i + 1]);
        }
        return map;
    }

    /**
     * Sends the content as a multipart part named file, plus optional name/value parameters such
     * as the sequence name.
     */
    private ResultActions upload(String path, String content, String... nameParam) throws Exception {
        MockMultipartFile file = new MockMultipartFile("file", "values.csv", "text/plain",
                content.getBytes(StandardCharsets.UTF_8));
        return mvc.perform(multipart(path).file(file).params(toParams(nameParam)));
    }

    /**
     * Asks for count more values; the sequence continues from its stored position unless reset is
     * passed.
     */
    private ResultActions generate(String name, int count) throws Exception {
        return mvc.perform(post("/GenerateData/" + name + "/" + count));
    }

    @Test
    void createsBasicSequences() throws Exception {
        // The response echoes the created sequence with its type name and a creation time written
        // as a string.
        create("/NormalSequence", "name", "normal", "mean", "10", "deviation", "2")
                .andExpect(status().isCreated())
                .andExpect(jsonPath("$.type").value("NormalDistribution"))
                .andExpect(jsonPath("$.createStamp").isString());
        create("/UniformSequence", "name", "uniform", "minimum", "1", "maximum", "2")
                .andExpect(status().isCreated()).andExpect(jsonPath("$.maximum").value(2.0));
        create("/SineWaveSequence", "name", "sine", "amplitude", "3", "wavelength", "4")
                .andExpect(status().isCreated()).andExpect(jsonPath("$.wavelength").value(4.0));
        assertTrue(redis.hasKey("normal") && redis.hasKey("uniform") && redis.hasKey("sine"));

        generate("uniform", 5).andExpect(status().isOk()).andExpect(jsonPath("$", hasSize(5)));
        // The first sine value equals the amplitude 3, so the wave starts at its peak.
        generate("sine", 2).andExpect(jsonPath("$[0]").value(3.0));
    }

    @Test
    void createsFixedSequencesFromFileAndCsv() throws Exception {
        // The blank line is skipped, giving the values 1, 2, 3; asking for four wraps back to 1.
        upload("/FixedSequenceFromFile", "1\n\n2\n3\n", "name", "fixed")
                .andExpect(status().isCreated()).andExpect(jsonPath("$.type").value("FixedSequence"));
        generate("fixed", 4).andExpect(jsonPath("$").value(contains(1.0, 2.0, 3.0, 1.0)));

        // Each CSV column becomes its own sequence named after its header, in header order.
        upload("/FixedSequencesFromCSV", "a,b\n1,10\n2,20\n")
                .andExpect(status().isCreated())
                .andExpect(jsonPath("$[*].name").value(contains("a", "b")));
        // Column b holds 10 and 20, so three values cycle 10, 20, 10.
        generate("b", 3).andExpect(jsonPath("$").value(contains(10.0, 20.0, 10.0)));
    }

    @Test
    void createsCompositeSequencesFromCopiesOfTheirComponents() throws Exception {
        upload("/FixedSequenceFromFile", "1\n2\n", "name", "f1");
        upload("/FixedSequenceFromFile", "10\n", "name", "f2");

        // The composite stores copies of its components, whose names start with the component name
        // and a dash.
        create("/AdditiveSequence", "name", "sum", "components", "f1,f2")
                .andExpect(status().isCreated())
                .andExpect(jsonPath("$.components[0].name", startsWith("f1-")));
        // The copy of f1 gives 1, 2, 1 and the copy of f2 always gives 10, so the sums are 11, 12,
        // 11.
        generate("sum", 3).andExpect(jsonPath("$").value(contains(11.0, 12.0, 11.0)));

        // Intervals 3,1 take three values from f1's copy, then one from f2's, then start over;
        // f1's copy resumes at its own position, so the output is 1, 2, 1, 10, then 2.
        create("/MultiPartSequence", "name", "parts", "components", "f1,f2", "intervals", "3,1", "repeat", "true")
                .andExpect(status().isCreated());
        generate("parts", 5).andExpect(jsonPath("$").value(contains(1.0, 2.0, 1.0, 10.0, 2.0)));

        // Both probabilities are 1, so the state flips every step, and the first value already
        // comes from sequence2.
        create("/TwoStateSequence", "name", "two", "sequence1", "f1", "sequence2", "f2",
                "state1To2TransitionProbability", "1", "state2To1TransitionProbability", "1")
                .andExpect(status().isCreated());
        // Each component copy keeps its own position, so f1 supplies 1 and then 2 between f2's
        // tens.
        generate("two", 4).andExpect(jsonPath("$").value(contains(10.0, 1.0, 10.0, 2.0)));

        // The components were copied, so the originals did not move.
        generate("f1", 1).andExpect(jsonPath("$[0]").value(1.0));
    }

    @Test
    void generateDataContinuesAndResets() throws Exception {
        create("/NormalSequence", "name", "normal", "mean", "0", "deviation", "1");
        String first = generate("normal", 3).andReturn().getResponse().getContentAsString();
        // A second call continues the sequence, so its three values differ from the first three.
        String next = generate("normal", 3).andReturn().getResponse().getContentAsString();
        assertFalse(first.equals(next));
        // With reset=true the sequence restarts and repeats the first three values exactly.
        mvc.perform(post("/GenerateData/normal/3").param("reset", "true"))
                .andExpect(status().isOk())
                .andExpect(content().json(first));
        // An unknown name answers 404 with a message naming it.
        generate("missing", 3).andExpect(status().isNotFound())
                .andExpect(jsonPath("$.message").value("Sequence with name 'missing' not found"));
    }

    @Test
    void listsGetsCopiesAndDeletesSequences() throws Exception {
        upload("/FixedSequenceFromFile", "1\n2\n", "name", "fixed");
        // Generating one value moves the stored position to 1, which the single-sequence view then
        // shows.
        generate("fixed", 1);

        mvc.perform(get("/Sequences")).andExpect(status().isOk()).andExpect(jsonPath("$[0].name").value("fixed"));
        mvc.perform(get("/Sequences/fixed")).andExpect(status().isOk()).andExpect(jsonPath("$.position").value(1));
        mvc.perform(get("/Sequences/none")).andExpect(status().isNotFound());

        // A copy under a chosen name starts at position 0; lifetime 2 gives it an expiry of at
        // most 7200 seconds, two hours.
        mvc.perform(post("/Sequences/fixed/Copy").param("target", "copy").param("lifetime", "2"))
                .andExpect(status().isCreated())
                .andExpect(jsonPath("$.name").value("copy"))
                .andExpect(jsonPath("$.position").value(0));
        long ttl = redis.getExpire("copy", TimeUnit.SECONDS);
        assertTrue(ttl > 7000 && ttl <= 7200, "ttl " + ttl);
        generate("copy", 1).andExpect(jsonPath("$[0]").value(1.0));
        // Generating from the copy saves it again without dropping its expiry.
        assertTrue(redis.getExpire("copy", TimeUnit.SECONDS) > 7000);

        // Without a target, the copy's name is the source name followed by a dash.
        mvc.perform(post("/Sequences/fixed/Copy"))
                .andExpect(status().isCreated()).andExpect(jsonPath("$.name", startsWith("fixed-")));
        // The source never got an expiry, so Redis reports -1.
        assertEquals(-1L, redis.getExpire("fixed"));
        // Copying onto an existing name is refused with 403 rather than overwriting it.
        mvc.perform(post("/Sequences/fixed/Copy").param("target", "copy"))
                .andExpect(status().isForbidden()).andExpect(jsonPath("$.message", containsString("name must be unique")));
        mvc.perform(post("/Sequences/none/Copy")).andExpect(status().isNotFound());

        // Deleting answers with a confirmation message and removes the key; a second delete finds
        // nothing and answers 404.
        mvc.perform(delete("/Sequences/copy")).andExpect(status().isOk())
                .andExpect(jsonPath("$.message").value("Sequence with name 'copy' deleted"));
        assertFalse(redis.hasKey("copy"));
        mvc.perform(delete("/Sequences/copy")).andExpect(status().isNotFound());
    }

    @Test
    void rejectsInvalidSequences() throws Exception {
        // This is the only request in this test that should be stored.
        create("/NormalSequence", "name", "normal", "mean", "0", "deviation", "1");
        create("/NormalSequence", "name", "normal", "mean", "0", "deviation", "1")
                .andExpect(status().isForbidden()).andExpect(jsonPath("$.message", containsString("name must be unique")));
        create("/NormalSequence", "name", "n2", "mean", "0", "deviation", "-1")
                .andExpect(status().isForbidden())
                .andExpect(jsonPath("$.message", containsString("deviation must be non-negative")));
        // A 101-character name and a minimum above the maximum both fail, and the messages are
        // joined with a comma in this order.
        create("/UniformSequence", "name", "x".repeat(101), "minimum", "2", "maximum", "1")
                .andExpect(status().isForbidden())
                .andExpect(jsonPath("$.message", containsString("name must be 100 characters or less, "
                        + "maximum must be greater than or equal to minimum")));
        // A name of only whitespace counts as not specified.
        create("/SineWaveSequence", "name", " ", "amplitude", "-1", "wavelength", "0")
                .andExpect(status().isForbidden())
                .andExpect(jsonPath("$.message", containsString("name must be specified, wavelength must be positive, "
                        + "amplitude must be non-negative")));
        // A missing component gives 404 rather than a validation error, with a message naming it.
        create("/AdditiveSequence", "name", "sum", "components", "normal,unknown")
                .andExpect(status().isNotFound())
                .andExpect(jsonPath("$.message").value("Component sequence with name 'unknown' not found"));
        // One component with intervals 0 and 2 breaks both the positive-interval rule and the
        // count rule.
        create("/MultiPartSequence", "name", "parts", "components", "normal", "intervals", "0,2", "repeat", "false")
                .andExpect(status().isForbidden())
                .andExpect(jsonPath("$.message", containsString("intervals must be greater than zero, "
                        + "number of components must be same as number of intervals")));
        create("/TwoStateSequence", "name", "two", "sequence1", "normal", "sequence2", "normal",
                "state1To2TransitionProbability", "1.5", "state2To1TransitionProbability", "-0.1")
                .andExpect(status().isForbidden())
                .andExpect(jsonPath("$.message", containsString("Transition Probability can not be more than 1, "
                        + "Transition Probability must be non-negative")));
        // Only the first normal sequence reached Redis; every rejected request left nothing
        // behind.
        assertEquals(1, redis.keys("*").size());
    }

    @Test
    void rejectsBadFiles() throws Exception {
        upload("/FixedSequenceFromFile", "1\nabc\n", "name", "fixed")
                .andExpect(status().isForbidden()).andExpect(jsonPath("$.message").value("Could not parse 'abc' on line 2"));
        upload("/FixedSequenceFromFile", "", "name", "fixed")
                .andExpect(status().isForbidden()).andExpect(jsonPath("$.message", containsString("was missing or empty")));
        // A file of only blank lines has no values once blank lines are skipped.
        upload("/FixedSequenceFromFile", "\n\n", "name", "fixed")
                .andExpect(status().isForbidden())
                .andExpect(jsonPath("$.message", containsString("Sequence must contain at least one value")));
        // The second column name is taken, so neither column is saved.
        upload("/FixedSequenceFromFile", "5\n", "name", "b");
        // The CSV upload checks all column names before saving any, so column a is not stored
        // either.
        upload("/FixedSequencesFromCSV", "a,b\n1,2\n")
                .andExpect(status().isForbidden()).andExpect(jsonPath("$.message", containsString("name must be unique")));
        assertFalse(redis.hasKey("a"));
    }

    @Test
    void servesApiDocumentation() throws Exception {
        // The generated Swagger description is served with the service's title and the path of the
        // generate endpoint.
        mvc.perform(get("/v2/api-docs")).andExpect(status().isOk())
                .andExpect(jsonPath("$.info.title").value("Data Generator"))
                .andExpect(jsonPath("$.paths['/GenerateData/{name}/{count}']").exists());
    }
}
