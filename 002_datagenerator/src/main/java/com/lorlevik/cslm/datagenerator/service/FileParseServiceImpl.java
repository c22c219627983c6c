/*
 * Parses uploaded CSV files of numbers, either a headerless single column into a list or a file
 * with a header into a map from each header name to its column's values. Both public methods first
 * reject a null or empty file, read lines as UTF-8, skip blank lines and empty cells, and convert
 * read or number-format failures into FileParseException messages carrying the line number.
 */
package com.lorlevik.cslm.datagenerator.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FileParseServiceImpl implements FileParseService {

    @Override
    public List<Double> readValueList(MultipartFile file) throws FileParseException {
        checkMissingFile(file);

        List<Double> values = new ArrayList<>();
        // Declared outside the try so the NumberFormatException handler can report the exact text
        // that failed.
        String value = StringUtils.EMPTY;
        int lineCount = 0;
        String line;

        try (BufferedReader reader = createReader(file)) {
            while( ( line = reader.readLine() ) != null ) {
                lineCount += 1;
                value = line.trim();

                if( !StringUtils.isEmpty(value) ) {
                    values.add(Double.valueOf(value));
                }
            }
        } catch(IOException ioe) {
            throw new FileParseException("Error reading " + file.getOriginalFilename() + ": " + ioe.getMessage());
        } catch(NumberFormatException nfe) {
            throw new FileParseException("Could not parse '" + value + "' on line " + lineCount);
        }

        return values;
    }


    @Override
    public Map<String, List<Double>> readListsFromCsv(MultipartFile file) throws FileParseException {
        checkMissingFile(file);

        List<String> names = new ArrayList<>();
        List<List<Double>> valuesList = new ArrayList<>();
        int lineCount = 1;
        String value = StringUtils.EMPTY;

        try (BufferedReader reader = createReader(file)) {
            // Read in the header
            String headerLine = reader.readLine();
            // A first line of only digits, commas, periods and spaces, such as "1.5, 2", is
            // treated as data rather than a header and rejected; an empty first line also matches.
            if( headerLine == null || headerLine.matches("[0-9., ]*") ) {
                throw new FileParseException("File must contain a header line");
            }
            for( String name : headerLine.split(",") ) {
                names.add(name.trim());
                valuesList.add(new ArrayList<>());
            }

            String line;
            // Read in the data
            while( (line = reader.readLine()) != null ) {
                lineCount += 1;

                if( StringUtils.isBlank(line) ) {
                    continue;
                }

                // Keeps empty tokens, so "1,,3" gives three values and passes the column-count
                // check.
                String[] values = StringUtils.splitPreserveAllTokens(line, ',');
                if( values.length != names.size() ) {
                    throw new FileParseException("Line " + lineCount + " had " + values.length + " values (expected " + names.size() + ")");
                }

                for( int i = 0; i < values.length; i++ ) {
                    value = values[i].trim();
                    // Empty cells are skipped, so columns can end up with different lengths.
                    if( StringUtils.isEmpty(value) ) {
                        continue;
                    }
                    valuesList.get(i).add(Double.valueOf(value));
                }
            }
        } catch(IOException ioe) {
            throw new FileParseException("Error reading " + file.getOriginalFilename() + ": " + ioe.getMessage());
        } catch(NumberFormatException nfe) {
            throw new FileParseException("Could not parse '" + value + "' on line " + lineCount);
        }

        // Keeps header order; with duplicate header names the later column's list replaces the
        // earlier one.
        Map<String, List<Double>> nameToValues = new LinkedHashMap<>();
        for( int i = 0; i < names.size(); i++ ) {
            nameToValues.put(names.get(i), valuesList.get(i));
        }

        return nameToValues;
    }

    private void checkMissingFile(MultipartFile file) throws FileParseException {
        if (file == null) {
            throw new FileParseException("File was missing.");
        } else if( file.isEmpty() ) {
            throw new FileParseException("File " + file.getOriginalFilename() + " was missing or empty.");
        }
    }

    /**
     * The caller's try-with-resources closes the reader; bytes are always decoded as UTF-8.
     */
    private BufferedReader createReader(MultipartFile file) throws IOException {
        return new BufferedReader(
                new InputStreamReader( file.getInputStream(), StandardCharsets.UTF_8));
    }

}
