/*
 * Picks the first definite orientation or image type from an ordered list of ImageHeaderParser,
 * reading from an InputStream, a ByteBuffer or a ParcelFileDescriptorRewinder. Each public method
 * wraps its source in a small reader that asks one parser and then puts the source back at its
 * start. The private Internal loops hand each parser to that reader in turn and stop at the first
 * result that is not -1 or UNKNOWN. Rewinding after every attempt is what lets the next parser
 * read the data from its first byte again.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class a_2 {

    /**
     * Asks one parser for the orientation and must leave the source back at its start, whether the
     * parser succeeds or throws, so the next parser reads the same bytes.
     */
    private interface OrientationReader {
        int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Type counterpart of OrientationReader, with the same rule of leaving the source at its start
     * after each parser.
     */
    private interface TypeReader {
        ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool bufferPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // reset() needs mark support, so a stream without it is wrapped in a
        // RecyclableBufferedInputStream that takes its buffers from the pool.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, bufferPool);
        }
        // Each reader's reset() returns here as long as a parser reads no more than 5242880 bytes
        // past this mark.
        inputStream.mark(5242880);
        // inputStream may have been reassigned above, so an unchanging copy is needed for the
        // anonymous class to capture it.
        final InputStream inputStream2 = inputStream;
        OrientationReader reader = new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(inputStream2, bufferPool);
                } finally {
                    // Resetting in finally also rewinds after a throwing parser, but the exception
                    // still propagates and ends the loop in getOrientationInternal.
                    inputStream2.reset();
                }
            }
        };
        return getOrientationInternal(list, reader);
    }

    /**
     * -1 means no answer. For parsers [A, B, C] where A gives -1 and B gives 6, the result is 6
     * and C is never asked. An empty list gives -1, and an exception from any parser stops the
     * search.
     */
    private static int getOrientationInternal(List<ImageHeaderParser> list, OrientationReader reader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int parse = reader.getOrientationAndRewind(list.get(i));
            if (parse != -1) {
                return parse;
            }
        }
        return -1;
    }

    /**
     * A ByteBuffer needs no mark: ByteBufferUtil.rewind after each parser restores its position
     * for the next one.
     */
    public static int getOrientation(List<ImageHeaderParser> list, final ByteBuffer byteBuffer, final ArrayPool bufferPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(byteBuffer, bufferPool);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool bufferPool) throws IOException {
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream stream = null;
                int orientation;
                try {
                    // A fresh stream is opened on each parser's turn, and rewindAndGet() is called
                    // again afterwards on both the success and the failure path.
                    stream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), bufferPool);
                    orientation = imageHeaderParser.getOrientation(stream, bufferPool);
                } catch (Throwable th) {
                    // stream is still null if rewindAndGet or the FileInputStream constructor
                    // threw, so only a stream that was actually created is released.
                    if (stream != null) {
                        stream.release();
                    }
                    // Rewinding after the attempt as well as before it leaves the descriptor at
                    // its start for the caller, even when the parser failed.
                    rewinder.rewindAndGet();
                    throw th;
                }
                // release hands the buffer back to the ArrayPool, and it happens on both the
                // success and the failure path.
                stream.release();
                rewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    /**
     * Mirrors the descriptor-based getOrientation, but getType takes no pool, so the pool is only
     * used for the stream's buffer.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool bufferPool) throws IOException {
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream stream = null;
                ImageHeaderParser.ImageType type;
                try {
                    stream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), bufferPool);
                    type = imageHeaderParser.getType(stream);
                } catch (Throwable th) {
                    if (stream != null) {
                        stream.release();
                    }
                    rewinder.rewindAndGet();
                    throw th;
                }
                stream.release();
                rewinder.rewindAndGet();
                return type;
            }
        });
    }

    /**
     * UNKNOWN plays the role of "no answer": with parsers giving UNKNOWN and then a known type,
     * the second parser's type is returned. An empty list gives UNKNOWN.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> list, TypeReader reader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType parse = reader.getTypeAndRewind(list.get(i));
            if (parse != ImageHeaderParser.ImageType.UNKNOWN) {
                return parse;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Same mark-and-reset scheme as the stream-based getOrientation; a null stream gives UNKNOWN
     * without asking any parser.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool bufferPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, bufferPool);
        }
        inputStream.mark(5242880);
        final InputStream inputStream2 = inputStream;
        TypeReader reader = new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(inputStream2);
                } finally {
                    inputStream2.reset();
                }
            }
        };
        return getTypeInternal(list, reader);
    }

    /**
     * A null buffer gives UNKNOWN; otherwise the buffer is rewound after each parser.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(byteBuffer);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }
}
