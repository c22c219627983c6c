package com.lorlevik.cslm.datagenerator.sequence.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a sequence timestamp as readable text, for example "2024-05-01 13:45:10.123 +0000",
 * instead of Jackson's default epoch milliseconds.
 */
public class CustomDateSerializer extends StdSerializer<Date> {

    private static final long serialVersionUID = 1L;
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS Z";

    public CustomDateSerializer() {
        super(Date.class);
    }

    @Override
    public void serialize(Date value, JsonGenerator generator, SerializerProvider provider) throws IOException {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        generator.writeString(new SimpleDateFormat(DATE_FORMAT).format(value));
    }
}
