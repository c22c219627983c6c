package com.lorlevik.cslm.datagenerator.service;

import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * Interface abstraction for file parse service.
 */
public interface FileParseService {

    /**
     * Returns a list of doubles read from a one-column CSV file.
     *
     * @param file CSV file.
     * @return List of doubles.
     * @throws FileParseException - on error.
     */
    List<Double> readValueList(MultipartFile file) throws FileParseException;

    /**
     * Returns a map of lists read from a CSV file.  Each column in the CSV file is read into a map entry based
     * on the header value, which must exist.
     *
     * @param file CSV file.
     * @return Map of column lists.
     * @throws FileParseException - on error.
     */
    Map<String, List<Double>> readListsFromCsv(MultipartFile file) throws FileParseException;

}
