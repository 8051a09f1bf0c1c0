/*
 * Reports upload progress for a multipart body: writeTo wraps the destination stream in a
 * CountingOutputStream, so every byte the superclass writes passes through it. The counter keeps a
 * running total and passes that cumulative count, not the size of each chunk, to the listener
 * after every write. Each writeTo call creates a new counter, so the count restarts at zero if the
 * entity is written again.
 */
package com.Smart.dream.utility;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class MyMultipartEntity extends MultipartEntity {
    private final ProgressListener listener;

    public MyMultipartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }


    public MyMultipartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public MyMultipartEntity(HttpMultipartMode mode,
                             final String boundary, final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public static interface ProgressListener {
        void transferred(long num);
    }
    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        /**
         * The listener must not be null, because both write methods call it unconditionally.
         */
        public CountingOutputStream(final OutputStream out,
                                    final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        /**
         * Also handles write(byte[]), which FilterOutputStream routes here; for example, writes of
         * 4096 and then 100 bytes report 4096 and then 4196.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(this.transferred);

        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);

        }
    }
}
