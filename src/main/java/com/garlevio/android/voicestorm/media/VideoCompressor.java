/*
 * Re-encodes a video file into an MP4 whose H.264 video is sized by fitSize; the setters configure
 * it before one compress call. compress opens the source with two extractors and sets up an
 * encoder whose input surface receives the decoder's frames. It adds any audio track to the muxer,
 * then lets transcodeVideo pump samples through decoder, encoder and muxer before copyAudio
 * appends the audio samples unchanged. Progress comes from decoded frame timestamps against the
 * track duration, and the listener can abort the run; the finally block releases the codecs,
 * extractors, surface and muxer.
 */
package com.garlevio.android.voicestorm.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CancellationException;

/**
 * Re-encodes a video as H.264 (MP4) no larger than the maximum size, at the given bit rate, frame
 * rate and key frame interval; the audio track is copied as it is. The decoder draws each frame
 * into the encoder's input surface, scaled to fit. The maximum size is the size as shown: for a
 * video stored sideways (rotation 90 or 270) the stored frame is fitted into the swapped size, and
 * the rotation is kept as the output's orientation hint.
 */
public class VideoCompressor {
    private static final String TAG = "VideoCompressor";
    private static final String OUTPUT_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Each dequeue waits at most 10 ms, so one pass of the transcoding loop does not stall long on
     * one codec while another has work ready.
     */
    private static final long TIMEOUT_US = 10000;

    /**
     * Hears the progress in percent (0 to 100); returning false stops the compression, which then
     * fails with a CancellationException.
     */
    public interface CompressionProgressListener {
        boolean onProgress(int progress);
    }

    private MediaSource source;
    private File outputFile;
    /**
     * Integer.MAX_VALUE leaves the size unbounded, so by default fitSize keeps the stored size,
     * rounded down to even numbers.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    private int bitrate = 2000000;
    private int frameRate = 30;
    private int keyFrameInterval = 5;
    private CompressionProgressListener progressListener;
    /**
     * -1 lies outside 0..100, so the first computed percent, even 0, reaches the listener.
     */
    private int lastProgress = -1;

    public void setSource(MediaSource source) {
        this.source = source;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * The verbose flag: the app leaves it off, so nothing more is logged.
     */
    public void setFlag(boolean verbose) {
    }

    public void setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setKeyFrameInterval(int keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }

    public void setProgressListener(CompressionProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * The stored frame size fitted into the maximum size, aspect kept, even numbers: a 1920x1080
     * frame shown at rotation 90 with maximum 720x1280 gives 1280x720.
     */
    static int[] fitSize(int width, int height, int rotation, int maxWidth, int maxHeight) {
        boolean sideways = rotation == 90 || rotation == 270;
        int boxWidth = sideways ? maxHeight : maxWidth;
        int boxHeight = sideways ? maxWidth : maxHeight;
        // The scale is capped at 1, so a video is only shrunk. For example, 1000x500 at rotation 0
        // with maximum 333x1000 gives scale 0.333 and 333x167, and & ~1 then clears the low bit to
        // give 332x166; Math.max keeps each side at least 2.
        float scale = Math.min(1f, Math.min((float) boxWidth / width, (float) boxHeight / height));
        int outWidth = Math.max(2, Math.round(width * scale) & ~1);
        int outHeight = Math.max(2, Math.round(height * scale) & ~1);
        return new int[]{outWidth, outHeight};
    }

    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            // The first track whose MIME type starts with the prefix wins, so with several video
            // tracks only the lowest-numbered one is used; -1 means none matched.
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    public void compress() throws IOException {
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        Surface inputSurface = null;
        try {
            source.applyToExtractor(videoExtractor);
            int videoTrack = findTrack(videoExtractor, "video/");
            if (videoTrack < 0) {
                throw new IOException("No video track in " + source);
            }
            videoExtractor.selectTrack(videoTrack);
            MediaFormat inputFormat = videoExtractor.getTrackFormat(videoTrack);
            // A missing rotation counts as 0 and a missing duration as 0; with duration 0,
            // reportProgress stays silent for the whole run.
            int rotation = inputFormat.containsKey(MediaFormat.KEY_ROTATION) ? inputFormat.getInteger(MediaFormat.KEY_ROTATION) : 0;
            long durationUs = inputFormat.containsKey(MediaFormat.KEY_DURATION) ? inputFormat.getLong(MediaFormat.KEY_DURATION) : 0;
            int[] size = fitSize(inputFormat.getInteger(MediaFormat.KEY_WIDTH), inputFormat.getInteger(MediaFormat.KEY_HEIGHT),
                    rotation, maxWidth, maxHeight);

            MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, size[0], size[1]);
            // COLOR_FormatSurface tells the encoder its frames come from an input surface rather
            // than from byte buffers.
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);

            encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // createInputSurface must come after configure and before start, and the surface must
            // exist before the decoder is configured with it, hence the encoder is set up first.
            inputSurface = encoder.createInputSurface();
            encoder.start();

            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            // the stored frame goes to the encoder unrotated; the orientation hint rotates it
            inputFormat.setInteger(MediaFormat.KEY_ROTATION, 0);
            decoder.configure(inputFormat, inputSurface, null, 0);
            decoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            decoder.start();

            muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(rotation);

            // A second extractor reads the audio so its read position is independent of the video
            // extractor's.
            source.applyToExtractor(audioExtractor);
            int audioTrack = findTrack(audioExtractor, "audio/");
            int muxerAudioTrack = -1;
            if (audioTrack >= 0) {
                audioExtractor.selectTrack(audioTrack);
                // The audio track has to be added before the muxer starts, which happens inside
                // transcodeVideo once the encoder reports its format.
                muxerAudioTrack = muxer.addTrack(audioExtractor.getTrackFormat(audioTrack));
            }

            int muxerVideoTrack = transcodeVideo(videoExtractor, decoder, encoder, muxer, muxerAudioTrack, durationUs);
            // -1 means the encoder reached end of stream without reporting an output format, so
            // the muxer never started.
            if (muxerVideoTrack < 0) {
                throw new IOException("The encoder produced no video");
            }
            if (muxerAudioTrack >= 0) {
                copyAudio(audioExtractor, muxer, muxerAudioTrack);
            }
        } finally {
            videoExtractor.release();
            audioExtractor.release();
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
            if (muxer != null) {
                // Catching here keeps an exception from release from replacing the one that left
                // the try block.
                try {
                    muxer.release();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "compress: muxer was not started", e);
                }
            }
        }
    }

    /**
     * Feeds the samples to the decoder, renders its frames into the encoder and writes what the
     * encoder makes. The muxer starts once the encoder has told its format. Returns the muxer's
     * video track, -1 when no frame came out.
     */
    private int transcodeVideo(MediaExtractor extractor, MediaCodec decoder, MediaCodec encoder, MediaMuxer muxer,
                               int muxerAudioTrack, long durationUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean decoderDone = false;
        boolean encoderDone = false;
        int muxerVideoTrack = -1;
        // Each pass does at most one step per stage: it queues one sample into the decoder, takes
        // one decoded frame and takes one encoded buffer. The loop ends only when the encoder
        // reports end of stream.
        while (!encoderDone) {
            if (!inputDone) {
                int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    if (sampleSize < 0) {
                        // An empty buffer flagged END_OF_STREAM tells the decoder no more samples
                        // follow; the flag then reappears on its output.
                        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(inIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            if (!decoderDone) {
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    boolean render = info.size > 0;
                    // Releasing with render true sends the frame to the encoder's input surface;
                    // empty buffers are released without drawing.
                    decoder.releaseOutputBuffer(outIndex, render);
                    if (render) {
                        reportProgress(info.presentationTimeUs, durationUs);
                    }
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // With surface input the encoder has no input buffers to flag, so end of
                        // stream is signalled this way.
                        encoder.signalEndOfInputStream();
                        decoderDone = true;
                    }
                }
            }
            int encIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (encIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer starts here, after compress has already added the audio track, so both
                // tracks exist before any sample is written.
                muxerVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (encIndex >= 0) {
                ByteBuffer encoded = encoder.getOutputBuffer(encIndex);
                // Codec config buffers are skipped because the format just passed to addTrack
                // already carries that data.
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && info.size > 0 && muxerVideoTrack >= 0) {
                    encoded.position(info.offset);
                    encoded.limit(info.offset + info.size);
                    muxer.writeSampleData(muxerVideoTrack, encoded, info);
                }
                encoder.releaseOutputBuffer(encIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    encoderDone = true;
                }
            }
        }
        return muxerVideoTrack;
    }

    private void copyAudio(MediaExtractor extractor, MediaMuxer muxer, int muxerTrack) {
        // One 256 KiB buffer is reused for every sample; each sample is read to offset 0, so
        // info's offset is always 0.
        ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                break;
            }
            // The extractor's sample flags, such as sync frames, pass through so the muxer keeps
            // them in the output.
            info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
            muxer.writeSampleData(muxerTrack, buffer, info);
            extractor.advance();
        }
    }

    private void reportProgress(long timeUs, long durationUs) {
        if (progressListener == null || durationUs <= 0) {
            return;
        }
        // For example, a frame at 4,500,000 us of a 10,000,000 us video gives 45; Math.min holds a
        // timestamp past the stated duration at 100.
        int progress = (int) Math.min(100, timeUs * 100 / durationUs);
        if (progress != lastProgress) {
            lastProgress = progress;
            if (!progressListener.onProgress(progress)) {
                // The exception propagates out of transcodeVideo and compress, while compress's
                // finally block still releases everything.
                throw new CancellationException("Video compression stopped at " + progress + "%");
            }
        }
    }
}
