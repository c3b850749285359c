/*
 * Singleton bridge between a Flutter-side capture handler and ZegoExpressEngine's custom video
 * capture. The engine calls onStart and onStop on this object, which passes the channel's int
 * value on to the registered IZegoFlutterCustomVideoCaptureHandler. In the other direction, frames
 * come in as raw buffers, as GL textures or through the engine's SurfaceTexture, and go to the
 * engine for the given publish channel. A raw frame carries a VideoFrameParam, and its enum format
 * is turned into the engine's frame format by its int value.
 */
package im.zego.zego_express_engine;

import android.graphics.SurfaceTexture;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.callback.IZegoCustomVideoCaptureHandler;
import im.zego.zegoexpress.constants.ZegoPublishChannel;
import im.zego.zegoexpress.constants.ZegoVideoFrameFormat;
import im.zego.zegoexpress.constants.ZegoVideoMirrorMode;
import im.zego.zegoexpress.entity.ZegoVideoFrameParam;

import java.nio.ByteBuffer;

/**
 * 自定义视频采集管理类
 * Custom video capture module management class
 */
public class ZegoCustomVideoCaptureManager extends IZegoCustomVideoCaptureHandler {

    /**
     * Static, so one handler is shared by however many instances exist, and it stays null until
     * setCustomVideoCaptureHandler is called.
     */
    private static IZegoFlutterCustomVideoCaptureHandler mHander;

    private static ZegoCustomVideoCaptureManager singleton = null;

    /**
     * Reused for every raw frame so that no new parameter object is made per frame, and each call
     * overwrites the fields it sets.
     */
    private ZegoVideoFrameParam mParam;
    private ZegoVideoMirrorMode mMirrorMode;

    public static class VideoFrameParam {
        public VideoFrameFormat format;
        public int width;
        public int height;
        public int rotation;
        /**
         * Always four entries, and sendRawData copies all four.
         */
        public final int[] strides = new int[4];
    }

    /**
     * These int values must match ZegoVideoFrameFormat's, because sendRawData converts formats
     * through them.
     */
    public enum VideoFrameFormat {

        Unknown(0), I420(1), NV12(2), NV21(3), BGRA32(4), RGBA32(5), ARGB32(6), ABGR32(7),

        I422(8);

        private int value;
        private VideoFrameFormat(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        public static VideoFrameFormat getVideoFrameFormat(int value) {
            try {
                if(Unknown.value == value) {
                    return Unknown;
                } else if (I420.value == value) {
                    return I420;
                } else if (NV12.value == value) {
                    return NV12;
                } else if (NV21.value == value) {
                    return NV21;
                } else if (BGRA32.value == value) {
                    return BGRA32;
                } else if (RGBA32.value == value) {
                    return RGBA32;
                } else if (ARGB32.value == value) {
                    return ARGB32;
                } else if (ABGR32.value == value) {
                    return ABGR32;
                } else if(I422.value == value) {
                    return I422;
                }
                // Values outside 0 to 8 give null, so 9 returns null.
                return null;
            } catch (Exception e) {
                throw new RuntimeException("The enumeration cannot be found");
            }
        }
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls still get one
     * instance.
     */
    public synchronized static ZegoCustomVideoCaptureManager getInstance(){
        if (singleton == null) {
            singleton = new ZegoCustomVideoCaptureManager();
        }
        return singleton;
    }

    public void setCustomVideoCaptureHandler(IZegoFlutterCustomVideoCaptureHandler hander) {
        mHander = hander;
    }

    public void setVideoMirrorMode(int mode, int channel) {
        mMirrorMode = ZegoVideoMirrorMode.getZegoVideoMirrorMode(mode);
        ZegoExpressEngine.getEngine().setVideoMirrorMode(mMirrorMode, ZegoPublishChannel.getZegoPublishChannel(channel));
    }

    public void sendRawData(ByteBuffer data, int dataLength, VideoFrameParam param, long referenceTimeMillisecond, int channel) {

        if(mParam == null) {
            mParam = new ZegoVideoFrameParam();
        }

        // param.format must not be null, because value() is called on it.
        mParam.format =  ZegoVideoFrameFormat.getZegoVideoFrameFormat(param.format.value());
        mParam.width = param.width;
        mParam.height = param.height;
        mParam.rotation = param.rotation;

        mParam.strides[0] = param.strides[0];
        mParam.strides[1] = param.strides[1];
        mParam.strides[2] = param.strides[2];
        mParam.strides[3] = param.strides[3];

        // dataLength and the timestamp pass through unchanged, and the channel int is turned into
        // the engine's publish channel.
        ZegoExpressEngine.getEngine().sendCustomVideoCaptureRawData(data, dataLength, mParam, referenceTimeMillisecond, ZegoPublishChannel.getZegoPublishChannel(channel));
    }

    public SurfaceTexture getSurfaceTexture(int channel) {
        return ZegoExpressEngine.getEngine().getCustomVideoCaptureSurfaceTexture(ZegoPublishChannel.getZegoPublishChannel(channel));
    }

    public void sendGLTextureData(int textureID, int width, int height, long referenceTimeMillisecond, int channel) {
        ZegoExpressEngine.getEngine().sendCustomVideoCaptureTextureData(textureID, width, height, referenceTimeMillisecond, ZegoPublishChannel.getZegoPublishChannel(channel));
    }

    @Override
    public void onStart(ZegoPublishChannel channel) {
        // If no handler is set, start and stop events are dropped.
        if(mHander != null) {
            mHander.onStart(channel.value());
        }
    }

    @Override
    public void onStop(ZegoPublishChannel channel) {
        if(mHander != null) {
            mHander.onStop(channel.value());
        }
    }
}
