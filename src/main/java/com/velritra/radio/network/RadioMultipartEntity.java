/*
 * Provides a multipart entity that reports upload progress. writeTo wraps the target stream in a
 * CountingOutputStream, which forwards each write and then passes the running byte total to the
 * listener.
 */
package com.velritra.radio.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class RadioMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public RadioMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public RadioMultipartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public RadioMultipartEntity(final HttpMultipartMode mode,  final String boundary, final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A new counting stream is made on each call, so every write starts counting from 0.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    /**
     * Receives the running total, not the size of each write: writes of 4096 and then 100 bytes
     * report 4096 and then 4196.
     */
    public static interface ProgressListener {
        void transferred(long num);
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            // The listener is called on every write without a null check, so it must be non-null.
            this.listener = listener;
            this.transferred = 0;
        }

        /**
         * This overrides FilterOutputStream's array write, which would otherwise go byte by byte
         * through write(int). Here the whole range goes to out in one call and is counted once.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(this.transferred);
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }
}
