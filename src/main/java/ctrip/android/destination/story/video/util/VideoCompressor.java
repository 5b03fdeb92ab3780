/*
 * compress finds the source's first video and audio tracks, reads rotation and bit rate from
 * metadata, and chains extractor, decoder, encoder surface and muxer. transcodeVideo pumps all the
 * video through and starts the muxer with both tracks once the encoder reports its format;
 * copyAudio then writes the audio samples as they are through a second extractor. Both loops poll
 * the cancelled flag. The codecs, surface, muxer and main extractor are released in the finally
 * block of compress, where a run that did not succeed also deletes outputFile.
 */
package ctrip.android.destination.story.video.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.view.Surface;

import ctrip.android.destination.story.config.MediaPathConfig;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Re-encodes a video as H.264 at a lower bit rate (same size and orientation) and copies its audio
 * unchanged, into COMPRESSED_VIDEO_DIR. The decoder draws straight onto the encoder's input
 * surface. compress blocks; run it off the UI thread. Progress is the presentation time of the last
 * encoded frame, in microseconds.
 */
public class VideoCompressor {

    private static final String OUTPUT_MIME = "video/avc";
    /**
     * Each dequeue waits at most 10 ms; with up to three per pass, cancelled is rechecked within
     * about 30 ms.
     */
    private static final long TIMEOUT_US = 10000;
    private static final int FRAME_RATE = 30;
    /**
     * Three bits a pixel at 1920 x 1080, 6,220,800 bits per second, the ceiling for any output.
     */
    private static final int MAX_BIT_RATE = 1920 * 1080 * 3;

    private ProgressListener progressListener;
    /**
     * volatile so a cancel from another thread is seen by the loops running in compress.
     */
    private volatile boolean cancelled;
    private File outputFile;

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public File getOutputFile() {
        return outputFile;
    }

    /**
     * Stops a running compress, which then returns false.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * @return true when the compressed file is written to getOutputFile()
     */
    public boolean compress(String srcPath) {
        // Cleared at the start so a cancel from an earlier run does not stop this one.
        cancelled = false;
        File dir = new File(MediaPathConfig.COMPRESSED_VIDEO_DIR);
        dir.mkdirs();
        // A new name per call; finally deletes the file unless the whole run succeeds.
        outputFile = new File(dir, "compressed_" + System.currentTimeMillis() + ".mp4");
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        Surface inputSurface = null;
        boolean success = false;
        try {
            extractor.setDataSource(srcPath);
            int videoTrack = -1;
            int audioTrack = -1;
            // Only the first video and the first audio track are used; any others are ignored.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                if (videoTrack < 0 && mime.startsWith("video/")) {
                    videoTrack = i;
                } else if (audioTrack < 0 && mime.startsWith("audio/")) {
                    audioTrack = i;
                }
            }
            if (videoTrack < 0) {
                return false;
            }
            MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
            int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // Index 0 is the rotation in degrees and index 1 the source bit rate, both 0 when
            // unknown.
            int[] rotationAndBitRate = readRotationAndBitRate(srcPath);

            MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, width, height);
            // Surface input: the encoder takes frames drawn onto its input surface rather than
            // filled buffers.
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, targetBitRate(width, height, rotationAndBitRate[1]));
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec needs the input surface made after configure and before start.
            inputSurface = encoder.createInputSurface();
            encoder.start();

            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            // Decoded frames are rendered onto the encoder's surface, so pixels never pass through
            // this code.
            decoder.configure(inputFormat, inputSurface, null, 0);
            decoder.start();

            muxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The rotation is stored as a hint rather than applied to the frames, and must be set
            // before the muxer starts.
            muxer.setOrientationHint(rotationAndBitRate[0]);
            // Read now because the audio track has to be added before muxer.start, which happens
            // inside transcodeVideo.
            MediaFormat audioFormat = audioTrack >= 0 ? extractor.getTrackFormat(audioTrack) : null;

            // This extractor reads only video; copyAudio opens its own for the audio track.
            extractor.selectTrack(videoTrack);
            int muxerAudioTrack = transcodeVideo(extractor, decoder, encoder, muxer, audioFormat);
            if (muxerAudioTrack == -2) {
                return false;
            }
            // Audio is copied only after all video samples are in; a cancel during the copy also
            // returns false.
            if (muxerAudioTrack >= 0 && !copyAudio(srcPath, audioTrack, audioFormat, muxer, muxerAudioTrack)) {
                return false;
            }
            muxer.stop();
            // A cancel arriving after the copy still marks the run failed, so the file is deleted.
            success = !cancelled;
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (decoder != null) {
                try {
                    // stop can throw for a codec in a bad state; release must still run.
                    decoder.stop();
                } catch (Exception ignored) {
                }
                decoder.release();
            }
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (Exception ignored) {
                }
                encoder.release();
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
            extractor.release();
            // A failed, cancelled or thrown run leaves no partial file behind.
            if (!success) {
                outputFile.delete();
            }
        }
    }

    /**
     * Feeds the video samples through decoder and encoder into the muxer. The muxer starts when the
     * encoder's format is known, with the audio track added then too.
     *
     * @return the muxer's audio track (-1 without audio), or -2 when cancelled or the muxer never
     * started
     */
    private int transcodeVideo(MediaExtractor extractor, MediaCodec decoder, MediaCodec encoder,
                               MediaMuxer muxer, MediaFormat audioFormat) {
        MediaCodec.BufferInfo decodeInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encodeInfo = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean decoderDone = false;
        boolean encoderDone = false;
        int muxerVideoTrack = -1;
        int muxerAudioTrack = -1;
        boolean muxerStarted = false;
        // Each pass tries three steps: feed one sample to the decoder, pass one decoded frame to
        // the encoder's surface, and move one encoded buffer into the muxer; it ends at the
        // encoder's end of stream.
        while (!encoderDone) {
            if (cancelled) {
                return -2;
            }
            if (!inputDone) {
                int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer inBuffer = decoder.getInputBuffer(inIndex);
                    int size = extractor.readSampleData(inBuffer, 0);
                    // No more samples: an empty buffer flagged end of stream tells the decoder the
                    // input is over.
                    if (size < 0) {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            if (!decoderDone) {
                int outIndex = decoder.dequeueOutputBuffer(decodeInfo, TIMEOUT_US);
                if (outIndex >= 0) {
                    // true renders the frame onto the encoder's surface; an empty buffer such as
                    // the end marker is not drawn.
                    decoder.releaseOutputBuffer(outIndex, decodeInfo.size > 0);
                    if ((decodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // With surface input the encoder's end is signalled this way, not by a
                        // flagged input buffer.
                        encoder.signalEndOfInputStream();
                        decoderDone = true;
                    }
                }
            }
            int encIndex = encoder.dequeueOutputBuffer(encodeInfo, TIMEOUT_US);
            // Comes before the first encoded frame; every track must exist before start, so audio
            // is added here too.
            if (encIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                muxerVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                if (audioFormat != null) {
                    muxerAudioTrack = muxer.addTrack(audioFormat);
                }
                muxer.start();
                muxerStarted = true;
            } else if (encIndex >= 0) {
                ByteBuffer encoded = encoder.getOutputBuffer(encIndex);
                if ((encodeInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is already part of the output format given to addTrack, so
                    // it is not written as a sample.
                    encodeInfo.size = 0;
                }
                if (encodeInfo.size > 0 && muxerStarted && encoded != null) {
                    encoded.position(encodeInfo.offset);
                    encoded.limit(encodeInfo.offset + encodeInfo.size);
                    muxer.writeSampleData(muxerVideoTrack, encoded, encodeInfo);
                    if (progressListener != null) {
                        progressListener.onProgress(encodeInfo.presentationTimeUs);
                    }
                }
                encoder.releaseOutputBuffer(encIndex, false);
                if ((encodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    encoderDone = true;
                }
            }
        }
        // Reaching the end without a format change means nothing was muxed, reported like a
        // cancel.
        return muxerStarted ? muxerAudioTrack : -2;
    }

    private boolean copyAudio(String srcPath, int audioTrack, MediaFormat audioFormat, MediaMuxer muxer,
                              int muxerAudioTrack) throws IOException {
        MediaExtractor audioExtractor = new MediaExtractor();
        try {
            audioExtractor.setDataSource(srcPath);
            audioExtractor.selectTrack(audioTrack);
            // The track's largest sample size when given, else 256 KiB.
            int bufferSize = audioFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!cancelled) {
                int size = audioExtractor.readSampleData(buffer, 0);
                if (size < 0) {
                    return true;
                }
                info.offset = 0;
                info.size = size;
                info.presentationTimeUs = audioExtractor.getSampleTime();
                // The extractor's sync flag becomes the muxer's key-frame flag; other flags are
                // dropped.
                info.flags = (audioExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(muxerAudioTrack, buffer, info);
                audioExtractor.advance();
            }
            // Only a cancel leaves the loop this way; the caller treats it as failure.
            return false;
        } finally {
            audioExtractor.release();
        }
    }

    /**
     * Two thirds of the source's bit rate when it is known, else three bits a pixel; never more
     * than MAX_BIT_RATE.
     */
    private static int targetBitRate(int width, int height, int sourceBitRate) {
        int bitRate = width * height * 3;
        if (sourceBitRate > 0) {
            // Example: 1280 x 720 gives 2,764,800, and a 2,000,000 source lowers it to 1,333,333;
            // 1920 x 1080 with an unknown source meets the 6,220,800 cap exactly.
            bitRate = Math.min(bitRate, sourceBitRate * 2 / 3);
        }
        // At least 1, so the encoder never gets a zero or negative rate.
        return Math.max(1, Math.min(bitRate, MAX_BIT_RATE));
    }

    private static int[] readRotationAndBitRate(String srcPath) {
        int[] result = new int[2];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(srcPath);
            result[0] = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            result[1] = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        return result;
    }

    private static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Called on the thread running compress, with the encoded frame's presentation time.
     */
    public interface ProgressListener {
        void onProgress(long timeUs);
    }
}
