package com.lorlevik.cslm.datagenerator.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

class FileParseServiceImplTest {

    private final FileParseService service = new FileParseServiceImpl();

    private static MockMultipartFile file(String content) {
        return new MockMultipartFile("file", "data.csv", "text/csv", content.getBytes(StandardCharsets.UTF_8));
    }

    private String csvError(String content) {
        return assertThrows(FileParseException.class, () -> service.readListsFromCsv(file(content))).getMessage();
    }

    @Test
    void readsCsvColumnsInHeaderOrder() throws FileParseException {
        // Header names are trimmed, the blank line is skipped and the empty cell after 3 adds
        // nothing, so b gets 1 and 3 and a gets only 2.
        Map<String, List<Double>> columns = service.readListsFromCsv(file("b, a\n1,2\n\n3,\n"));
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(columns.keySet().toArray()));
        assertEquals(Arrays.asList(1., 3.), columns.get("b"));
        assertEquals(Collections.singletonList(2.), columns.get("a"));
    }

    @Test
    void reportsCsvErrorsWithTheirLine() {
        // A numeric first line is not accepted as a header.
        assertEquals("File must contain a header line", csvError("1,2\n3,4\n"));
        assertEquals("Line 3 had 1 values (expected 2)", csvError("a,b\n1,2\n3\n"));
        assertEquals("Could not parse 'x' on line 2", csvError("a,b\n1,x\n"));
        assertEquals("File data.csv was missing or empty.", csvError(""));
        // A null file gets a different message from an empty one.
        assertEquals("File was missing.",
                assertThrows(FileParseException.class, () -> service.readValueList(null)).getMessage());
    }
}
