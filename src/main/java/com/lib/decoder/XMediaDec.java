/*
 * Wraps Android MediaCodec as a pool of up to 16 H.264/H.265 decoders, addressed by slot index
 * through static NewDecoder, Decode and DestoryDecoder. Each call first runs RefreshParams on the
 * caller's int parameter array, which records width, height and frame rate and gates decoding
 * until a qualifying frame arrives. The first gated frame triggers InitMediaDec, which probes
 * color formats until one yields output. Later frames go through DequeueInputData. Decode then
 * copies one YUV frame into a reused byte array. InputData instead renders every ready output to
 * the SurfaceTexture set beforehand. CloseDec tears the codec down so that the next qualifying
 * frame rebuilds it.
 */
package com.lib.decoder;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class XMediaDec {

    /**
     * Status codes returned by the decode paths; InitMediaDec subtracts 1000 from a failing
     * attempt's code, so for example an output failure surfaces as -1004.
     */
    static public final int E_DEC_OK = 0;
    static public final int E_DEC_ERROR_START = -1;
    static public final int E_DEC_ERROR_GET_INPUT = -2;
    static public final int E_DEC_ERROR_INPUT = -3;
    static public final int E_DEC_ERROR_OUTPUT = -4;
    static public final int E_DEC_ERROR_INIT = -1000;

    final static int N_MAX_DECODER_SIZE = 16;
    final static String TAG = "DEC_LOG";
    /**
     * Slot registry shared by all threads; NewDecoder and DestoryDecoder lock on this array, but
     * the static Decode reads it without locking.
     */
    static XMediaDec[] s_dec = new XMediaDec[N_MAX_DECODER_SIZE];
    private MediaCodec _dec = null;
    private ByteBuffer[] _inputBuffers = null, _outBuffers = null;
    private BufferInfo _outBufInfo = new MediaCodec.BufferInfo();

    private int _nWidth = 0;
    private int _nHeight = 0;
    private SFrameInfo _frameInfo = new SFrameInfo();
    private boolean _bFoundIFrame = false;
    /**
     * Frame copy buffer reused across calls; it grows but never shrinks, so a returned array is
     * overwritten by the next decoded frame and may be longer than the frame, whose real length
     * goes in nInfo[4].
     */
    byte[] _pOutBuf = null;
    int _nDecType = -1;
    int _nDecFrameCount = 0;
    int _nFrameRate = 25;
    int _nColorFormat = 0;
    /**
     * Zero means the output format has not been read yet; setDecResult fills it from the first
     * output buffer and CloseDec resets it to zero.
     */
    int _nKeyWidth = 0;
    int _nKeyHeight = 0;

    private SurfaceTexture _videoTexture = null;

    public XMediaDec() {
        System.out.println("decoder new XMediaDec");
    }

    /**
     * Returns the first free slot index, or -1 when DecoderManaer disables hardware decoding or
     * all 16 slots are taken.
     */
    public static int NewDecoder() {
        synchronized (s_dec) {
            if (!DecoderManaer.IsEnableHDec()) {
                return -1;
            }

            for (int i = 0; i < N_MAX_DECODER_SIZE; ++i) {
                if (s_dec[i] == null) {
                    s_dec[i] = new XMediaDec();
                    return i;
                }
            }
            return -1;
        }

    }

    /**
     * Indexes outside 0..15 and empty slots are ignored, so a double destroy is harmless.
     */
    public static void DestoryDecoder(int nIdx) {
        synchronized (s_dec) {
            if (nIdx > -1 && nIdx < N_MAX_DECODER_SIZE && s_dec[nIdx] != null) {
                s_dec[nIdx].CloseDec();
                s_dec[nIdx] = null;
            }
        }
    }

    /**
     * The index must come from NewDecoder and not be destroyed, as the slot is dereferenced
     * directly.
     */
    public static byte[] Decode(int nDecIdx, int[] nRet, int[] param, byte[] outData) {
        return s_dec[nDecIdx].Decode(nRet, param, outData);
    }


    public int GetWidth() {
        return _nWidth;
    }

    public int GetHeight() {
        return _nHeight;
    }

    public void SetSurfacTexture(SurfaceTexture surfaceTexture) {
        _videoTexture = surfaceTexture;
    }

    /**
     * Copies as many entries as _frameInfo.params holds, so param must be at least that long. The
     * frame is accepted only if params[9] and params[10] are positive, params[1] is 1 and
     * params[2] is 0, or if such a frame was seen since the last close. Otherwise it returns -1.
     */
    private int RefreshParams(int[] param) {
        System.arraycopy(param, 0, _frameInfo.params, 0, _frameInfo.params.length);
        if (_frameInfo.params[9] > 0 && _frameInfo.params[10] > 0 && _frameInfo.params[1] == 1 && _frameInfo.params[2] == 0) {
            // A size change, such as 1280x720 to 1920x1080, closes the codec so the next init
            // configures it with the new size.
            if (_nWidth != _frameInfo.params[9] || _nHeight != _frameInfo.params[10]) {
                this.CloseDec();
                _nWidth = _frameInfo.params[9];
                _nHeight = _frameInfo.params[10];
            }
            if (_frameInfo.params[11] > 0)
                _nFrameRate = _frameInfo.params[11];

            _bFoundIFrame = true;
        }
        if( _bFoundIFrame == false)
            return -1;
        return 0;
    }

    /**
     * Tries up to four color formats in order: semi-planar, none requested (-1), flexible, planar.
     * Each attempt gets one second to produce output. It queues the same data up to 25 times and
     * polls output every 10 ms. The first attempt with output keeps the codec running and returns
     * 0. Otherwise the last attempt's code minus 1000 is returned.
     */
    @SuppressLint("InlinedApi")
    private int InitMediaDec(int[] nRet, byte[] bdata)
    {
        Surface surface = null;
        if (_videoTexture != null) {
            // Output is rendered to this surface when a texture is set; it is released only if
            // every attempt fails.
            surface = new Surface(_videoTexture);
        }
        //COLOR_FormatYUV420Planar 19 COLOR_FormatYUV420PackedPlanar 20 COLOR_FormatYUV420SemiPlanar 21 COLOR_FormatYUV420PackedSemiPlanar 39 COLOR_TI_FormatYUV420PackedSemiPlanar 2130706688
        int nRstVal = -1;
        int nColorFormatNum = 4;
        int nColorFormate[] = {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, -1, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar};
        for (int i = 0; i < nColorFormatNum; ++i) {
            nRstVal = -1;
            try {
                if (this.StartDec(surface, _frameInfo.params[15], nColorFormate[i]) >= 0) {
                    long nStartTime = System.currentTimeMillis();
                    long nCurTime = -1;
                    int nInputCount = 0;
                    while (true) {
                        nCurTime = System.currentTimeMillis();
                        if (nCurTime - nStartTime >= 1000)
                            break;

                        // The cap keeps the probe from flooding the codec with the same frame once
                        // its input buffers are freed.
                        if (nInputCount < 25) {
                            nRstVal = E_DEC_ERROR_INPUT;
                            int nInputIndex = _dec.dequeueInputBuffer(0);
                            int nLen = bdata.length;
                            if (nInputIndex >= 0) {
                                ByteBuffer buf = _inputBuffers[nInputIndex];
                                buf.clear();
                                buf.put(bdata, 0, nLen);
                                ++_nDecFrameCount;
                                // Every probe input uses the same fixed timestamp of 200000
                                // microseconds.
                                _dec.queueInputBuffer(nInputIndex, 0, nLen, 1000000 / 5, 0);
                                ++nInputCount;
                            }
                        }
                        nRstVal = E_DEC_ERROR_OUTPUT;
                        int nOutIndex = _dec.dequeueOutputBuffer(_outBufInfo, 10000);
                        if (nOutIndex >= 0) {
                            // With no result array (the InputData path), the first frame is
                            // rendered to the surface, and reaching output is enough for success.
                            if (nRet == null) {
                                _dec.releaseOutputBuffer(nOutIndex, true);
                                nRstVal = 0;//ok
                                break;
                            }

                            ByteBuffer buf = _dec.getOutputBuffer(nOutIndex);
                            int nDatLen = setDecResult(nRet, buf);
                            _dec.releaseOutputBuffer(nOutIndex, false);
                            // A frame with an unsupported color format or no bytes leaves nRstVal
                            // at E_DEC_ERROR_OUTPUT, so the next color format is tried.
                            if (nDatLen > 0)
                                nRstVal = 0;
                            break;
                        } else
                            Thread.sleep(10);
                    }
                    if (nRstVal != 0) {
                        this.CloseDec();
                    } else
                        break;
                } else {
                    // A StartDec failure reports -1001 directly and skips the minus-1000 step,
                    // because continue jumps past it.
                    _bFoundIFrame = false;
                    System.out.println("decoder StartDec Error");
                    this.CloseDec();
                    nRstVal = -1001;
                    continue;
                }
            } catch (Exception e) {
                System.out.println("decoder-->hard:" + nRstVal + "Error:" + e.toString());
                // If StartDec throws before nRstVal is set, it is still -1, and the subtraction
                // below makes it -1001.
                _bFoundIFrame = false;
                this.CloseDec();
            }
            System.out.println("decoder Rsult:" + nRstVal);
            if (nRstVal != 0)
                nRstVal -= 1000;
        }

        if (nRstVal != 0 && surface != null)
            surface.release();
        return nRstVal;
    }

    /**
     * Waits up to 400 ms for an input slot. If none frees up, it drains and discards every ready
     * output, then reports an input error and clears the gate. The next call therefore needs a
     * qualifying frame again. The frame itself is dropped, not retried.
     */
    private int DequeueInputData(byte[] bData) {
        int nInputIndex = _dec.dequeueInputBuffer(400000);
        if (nInputIndex < 0) {
            while (true) {
                int nOutIndex = _dec.dequeueOutputBuffer(_outBufInfo, 0);
                if (nOutIndex < 0) {
                    _bFoundIFrame = false;
                    return E_DEC_ERROR_INPUT;
                } else
                    _dec.releaseOutputBuffer(nOutIndex, false);
            }
        } else {
            int nLen = bData.length;
            ByteBuffer buf = _inputBuffers[nInputIndex];
            buf.clear();
            buf.put(bData, 0, nLen);
            ++_nDecFrameCount;
            // Timestamps after init are always 0, unlike the probe inputs.
            _dec.queueInputBuffer(nInputIndex, 0, nLen, 0, 0);
        }
        return 0;
    }

    /**
     * Surface rendering path: returns 0 or a negative code, and never hands back pixel data.
     */
    public int InputData(int[] param, byte[] bdata)
    {
        int nInitReult = 0;
        nInitReult = RefreshParams(param);
        if (nInitReult != 0)
            return nInitReult;
        if (_dec == null) {
            nInitReult = InitMediaDec(null, bdata);
            if (nInitReult != 0) {
                return nInitReult;
            }
        }
        try {
            nInitReult = DequeueInputData(bdata);
            if (nInitReult != 0)
                return nInitReult;

            // Waits 20 ms for the first output and then takes whatever else is ready without
            // waiting, rendering each frame.
            int nOutIndex = _dec.dequeueOutputBuffer(_outBufInfo, 20 * 1000);
            while (nOutIndex >= 0)
            {
                _dec.releaseOutputBuffer(nOutIndex, true);
                nOutIndex = _dec.dequeueOutputBuffer(_outBufInfo, 0);
            }
        } catch (Exception e) {
            nInitReult = E_DEC_ERROR_INPUT;
        }
        return nInitReult;
    }

    /**
     * Returns the byte count copied, 0 for a null buffer, -1 for an unsupported color format or -2
     * for an empty buffer. It writes only slots 1 to 6, so nInfo[0] stays with the caller. The
     * color code is 1 for planar and 0 for semi-planar or flexible.
     */
    int setDecResult(int[] nInfo, ByteBuffer buf) {

        if (buf == null) return 0;
        if (_nKeyWidth == 0) {
            // Format is read once per codec lifetime and cached, since _nKeyWidth stays nonzero
            // until CloseDec.
            MediaFormat format = _dec.getOutputFormat();
            int nColorFormate = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            switch (nColorFormate) {
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                    _nColorFormat = 1;
                    break;
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
                    _nColorFormat = 0;
                    break;
                default:
                    _nColorFormat = -1;
                    break;
            }
            // These may differ from _nWidth and _nHeight, so callers get both in slots 5 and 6 and
            // the coded size in slots 1 and 2.
            _nKeyWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            _nKeyHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            String strNotice = String.format("ColorFormate:%d; KeyWidth/Height(%d,%d)", nColorFormate, _nKeyWidth, _nKeyHeight);
            System.out.println("decoder-->" + strNotice);
            if (_nColorFormat == -1) {
                System.out.println("decoder-->No Sup Colorformate:" + nColorFormate);
                return -1;
            }
        }
        int nLen = buf.remaining();
        if (nLen <= 0) {
            return -2;
        }
        if (_pOutBuf == null || nLen > _pOutBuf.length) {
            _pOutBuf = new byte[nLen];
        }

        buf.get(_pOutBuf, 0, nLen);
        nInfo[1] = _nWidth;
        nInfo[2] = _nHeight;
        nInfo[3] = _nColorFormat;
        nInfo[4] = nLen;
        nInfo[5] = _nKeyWidth;
        nInfo[6] = _nKeyHeight;
        return nLen;
    }

    /**
     * Returns the decoded frame, or null with the reason in nRet[0]. A null with nRet[0] equal to
     * 0 means no output within 3 seconds, or a frame that setDecResult rejected.
     */
    public byte[] Decode(int[] nRet, int[] param, byte[] bdata) {
        int nOutIndex = -10;
        nRet[0] = RefreshParams(param);
        if (nRet[0] != 0)
            return null;

        if (_dec == null) {
            nRet[0] = InitMediaDec(nRet, bdata);
            if (nRet[0] != 0) {
                return null;
            }
            // On the init call, the probe frame copied by InitMediaDec is returned; nRet[0] is 0
            // here and slots 1 to 6 are filled only if the probe copied data.
            return _pOutBuf;
        }

        try {
            nRet[0] = DequeueInputData(bdata);
            if (nRet[0] != 0)
                return null;

            // Reset so that setDecResult, which leaves slot 0 alone, produces a success status for
            // a returned frame.
            nRet[0] = 0;
            nOutIndex = _dec.dequeueOutputBuffer(_outBufInfo, 3000000);
            if (nOutIndex > -1) {
                int nDatLen = 0;
                byte[] outData = null;
                ByteBuffer buf = _dec.getOutputBuffer(nOutIndex);
                nDatLen = setDecResult(nRet, buf);
                if (nDatLen > 0) {
                    outData = _pOutBuf;
                }
                // The codec buffer is released only after its bytes are copied into _pOutBuf,
                // because the ByteBuffer is invalid after release.
                _dec.releaseOutputBuffer(nOutIndex, false);
                return outData;
            } else {
                return null;
            }

        } catch (Exception e) {
            nRet[0] = E_DEC_ERROR_OUTPUT;
            // nOutIndex starts at -10 so this only releases a buffer that was really dequeued
            // before the exception.
            if (nOutIndex > -1) {
                try {
                    _dec.releaseOutputBuffer(nOutIndex, false);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return null;
    }

    private void showSupportedColorFormat(MediaCodecInfo.CodecCapabilities caps) {
        for (int c : caps.colorFormats) {
            System.out.println("decoder-->supported color format:" + c + "\t");
        }
    }

    private boolean isColorFormatSupported(int colorFormat, MediaCodecInfo.CodecCapabilities caps) {
        for (int c : caps.colorFormats) {
            if (c == colorFormat) {
                return true;
            }
        }
        return false;
    }

    /**
     * Type 3 selects HEVC and any other value AVC. A color format of -1 leaves the key unset so
     * the codec picks one. The codec is registered with DecoderManaer only after start succeeds.
     * It must run before any dequeue, since CloseDec nulls _outBufInfo and this recreates it.
     */
    private int StartDec(Surface surface, int nDecType, int nColorFormat)
            throws IOException {
        MediaFormat mMediaFormat = null;
        String strMine = "video/avc";
        if (nDecType == 3) {
            strMine = "video/hevc";
        } else {
            strMine = "video/avc";
        }
        mMediaFormat = MediaFormat.createVideoFormat(strMine, _nWidth, _nHeight);
        _dec = MediaCodec.createDecoderByType(strMine);
        if (_dec == null)
            return -1;
        if (nColorFormat != -1)
            mMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, nColorFormat);
        _dec.configure(mMediaFormat, surface, null, 0);
        _dec.start();
        _inputBuffers = _dec.getInputBuffers();
        _outBuffers = _dec.getOutputBuffers();
        _outBufInfo = new MediaCodec.BufferInfo();
        _nDecType = nDecType;
        DecoderManaer.AddHDec(this);
        return 0;
    }

    public void CloseDec() {
        if (_dec == null)
            return;
        try {
            _inputBuffers = null;
            _outBuffers = null;
            _outBufInfo = null;
            // Flush and stop may throw on a codec in an error state. Release sits in finally so
            // the codec is freed in either case.
            _dec.flush();
            _dec.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            _dec.release();
        }
        _dec = null;
        // Clearing the gate means the next frame must satisfy RefreshParams again before a new
        // codec is built.
        _bFoundIFrame = false;
        _nKeyWidth = 0;
        _nKeyHeight = 0;
        DecoderManaer.ReleaseHDec(this);
    }

    /**
     * Scans the codec list for the first encoder listing video/avc. It logs that encoder's color
     * formats and keeps the last recognized one, other than packed planar, as the selected format.
     */
    void PrintfDecInfo() {
        MediaCodecInfo mediaCodecInfo = null;
        int i = 0;
        int numCodecs = MediaCodecList.getCodecCount();

        for (i = 0; i < numCodecs && mediaCodecInfo == null; i++) {

            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder())
                continue;

            String[] types = info.getSupportedTypes();

            boolean found = false;
            for (int j = 0; j < types.length && !found; j++) {
                if (types[j].equals("video/avc")) {
                    System.out.println("found");
                    found = true;
                }
            }
            if (!found)
                continue;
            mediaCodecInfo = info;
        }
        Log.d(TAG, "Found " + mediaCodecInfo.getName() + " supporting " + "video/avc");
        CodecCapabilities cap = mediaCodecInfo.getCapabilitiesForType("video/avc");
        int selectColorFormat = 0;
        System.out.println("decoder length-" + cap.colorFormats.length + "==" + Arrays.toString(cap.colorFormats));
        for (i = 0; i < cap.colorFormats.length; i++) {
            int colorFormat = cap.colorFormats[i];
            switch (colorFormat) {
                case CodecCapabilities.COLOR_FormatYUV420Planar:
                    System.out.println("colorformat_sup:COLOR_FormatYUV420Planar");
                    selectColorFormat = colorFormat;
                    break;
                case CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                    System.out.println("colorformat_sup:COLOR_FormatYUV420PackedPlanar");
                    // Inside the switch, continue moves on to the next color format, skipping the
                    // selection.
                    continue;
                case CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                    System.out.println("colorformat_sup:COLOR_FormatYUV420SemiPlanar");
                    selectColorFormat = colorFormat;
                    break;
                case CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                    System.out.println("colorformat_sup:COLOR_FormatYUV420PackedSemiPlanar");
                    selectColorFormat = colorFormat;
                    break;
                case CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                    System.out.println("colorformat_sup:COLOR_TI_FormatYUV420PackedSemiPlanar");
                    selectColorFormat = colorFormat;
                    break;
                default:
                    Log.d(TAG, "Skipping unsupported color format " + colorFormat);
                    continue;
            }
        }
        Log.d(TAG, "color format " + selectColorFormat);
    }
}
