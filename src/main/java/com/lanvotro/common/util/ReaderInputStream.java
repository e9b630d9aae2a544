/*
 * Adapts a reader to a byte stream. The first read drains the whole reader into memory, encodes
 * the text with the named charset and serves that read and all later reads from the resulting
 * bytes.
 */
package com.lanvotro.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;

/**
 * The text of a reader as bytes in the given encoding; the reader is read on the first read.
 */
public class ReaderInputStream extends InputStream {
    private final Reader reader;
    private final String encoding;
    private InputStream bytes;

    public ReaderInputStream(Reader reader, String encoding) {
        this.reader = reader;
        this.encoding = encoding;
    }

    public int read() throws IOException {
        return bytes().read();
    }

    /**
     * Built once, lazily. An unknown encoding name fails here on the first read, with the
     * UnsupportedEncodingException of getBytes, and not in the constructor.
     */
    private InputStream bytes() throws IOException {
        if (bytes == null) {
            StringWriter text = new StringWriter();
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) != -1;) {
                text.write(buffer, 0, n);
            }
            bytes = new ByteArrayInputStream(text.toString().getBytes(encoding));
        }
        return bytes;
    }
}
