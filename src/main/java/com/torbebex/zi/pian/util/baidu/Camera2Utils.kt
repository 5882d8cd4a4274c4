/*
 * Drives the back camera through Camera2 to show a live preview on a TextureView and to save still
 * JPEG captures into the app's image folder. Setup is a chain of calls: initCamera picks the
 * camera and starts a background handler thread, a preview size is matched to the screen, the JPEG
 * ImageReader is created, and the texture listener opens the camera once its surface exists. The
 * device callback then builds the preview request and session, and the session callback starts the
 * repeating preview. photograph pauses the preview and issues one still capture, whose image the
 * reader listener writes to disk before restarting the preview and passing the path to
 * TakePhotoListener on the UI thread. destroy tears down the reader, session, surface, device and
 * thread.
 */
package com.torbebex.zi.pian.util.baidu

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.TextureView
import android.widget.Toast
import com.torbebex.zi.pian.App
import com.torbebex.zi.pian.base.BaseActivity
import com.torbebex.zi.pian.util.FileUtils
import com.torbebex.zi.pian.util.MediaUtils
import java.io.FileOutputStream
import kotlin.math.abs

/**
 * The activity supplies the camera service, screen metrics, toasts, loading dialogs and finish();
 * the TextureView shows the preview.
 */
class Camera2Utils(private val activity: BaseActivity, private val textureView: TextureView) {
    private var mCameraId: String? = null
    private var mSize: Size? = null
    private lateinit var mCameraManager: CameraManager
    /**
     * Camera device, session, capture and image-available callbacks all run on this background
     * looper, so code inside them must use runOnUiThread for UI work.
     */
    private lateinit var mHandler: Handler
    private var mImageReader: ImageReader? = null
    private var mCameraDeviceStateCallback: CameraDevice.StateCallback? = null
    private var mCameraDevice: CameraDevice? = null
    /**
     * Holds the preview request builder, which startPreview and flash both reuse, so flash changes
     * carry into later previews.
     */
    private var mCaptureRequest: CaptureRequest.Builder? = null
    private var mSurface: Surface? = null
    private var mCameraCaptureSessionStateCallback: CameraCaptureSession.StateCallback? = null
    /**
     * Stays null until onConfigured, and startPreview does nothing while it is null.
     */
    private var mCameraCaptureSession: CameraCaptureSession? = null
    private var mCameraCaptureSessionCaptureCallback: CameraCaptureSession.CaptureCallback? = null
    private var mTakePhotoListener: TakePhotoListener? = null

    fun initCamera() {
        // 获取相机服务
        mCameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // 获取支持的相机ID列表
        try {
            // Takes the first back-facing camera in list order; an exception is printed and leaves
            // mCameraId null.
            for (id in mCameraManager.cameraIdList) {
                val c = mCameraManager.getCameraCharacteristics(id)
                val lensFacing = c[CameraCharacteristics.LENS_FACING]
                if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    mCameraId = id
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Without a camera id the activity finishes and none of the later steps run.
        if (mCameraId.isNullOrEmpty()) {
            Toast.makeText(activity, "此设备不支持前摄像头！", Toast.LENGTH_SHORT).show()
            activity.finish()
            return
        }
        //耗时操作放到线程中
        val handlerThread = HandlerThread("Photograph")
        handlerThread.start()
        // The thread's looper backs mHandler, and destroy later quits it with quitSafely.
        mHandler = Handler(handlerThread.looper)

        initMatchingSize()
    }

    private fun initMatchingSize() {
        try {
            val c = mCameraManager.getCameraCharacteristics(mCameraId!!)
            val map = c[CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP]
            val sizes = map!!.getOutputSizes(ImageFormat.JPEG)
            // 获取分辨率
            val dm = activity.resources.displayMetrics
            val screenWidth = dm.widthPixels
            val screenHeight = dm.heightPixels
            // The tolerance widens by 5 px per pass up to 400 px. A size qualifies when its height
            // is strictly within the tolerance of the screen width, and it replaces the current
            // pick only when its width is strictly closer to the screen height. Every pass rescans
            // all sizes, so the result is the closest-width size among all heights within 400 px,
            // and the first in list order wins a tie. Example: on a 1080x2340 screen, 2340x1080
            // qualifies in the first pass and no other size can beat its width difference of 0.
            for (n in 1..80) {
                for (size in sizes) {
                    if (size.height < screenWidth + 5 * n && size.height > screenWidth - 5 * n) {
                        if (mSize != null) {
                            if (abs(screenHeight - size.width) < abs(screenHeight - mSize!!.width)) {
                                mSize = size
                            }
                        } else {
                            mSize = size
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // mSize is null when no size qualified or when reading the characteristics threw.
        if (mSize == null) {
            Toast.makeText(activity, "打开相机失败！", Toast.LENGTH_SHORT).show()
            activity.finish()
            return
        }
        initImageReader()
    }

    private fun initImageReader() {
        //初始化图片解析器；预览大小；如果存储图片需要jpeg格式;最多2个对象
        mImageReader =
            ImageReader.newInstance(mSize!!.width, mSize!!.height, ImageFormat.JPEG, 2)
        // The reader holds at most 2 images, and acquireLatestImage below takes the newest. The
        // listener runs on mHandler, off the UI thread.
        mImageReader!!.setOnImageAvailableListener(
            object : ImageReader.OnImageAvailableListener {
                override fun onImageAvailable(reader: ImageReader) {
                    // 当图片可获得时候，获得最新的image
                    val image = reader.acquireLatestImage()
                    // A JPEG image has a single plane whose buffer is the whole compressed file,
                    // so it is copied out before the image is closed.
                    val planes = image.planes
                    val byteBuffer = planes[0].buffer
                    val bytes = ByteArray(byteBuffer.remaining())
                    byteBuffer.get(bytes)
                    try {
                        val pathName =
                            App.getContext().imgPath + "/img_" + FileUtils.getRandomFileName() + ".jpg"
                        FileOutputStream(pathName).use { fileOutputStream ->
                            fileOutputStream.write(bytes)
                            fileOutputStream.flush()
                        }
                        // 释放资源
                        image.close()
                        // photograph stopped the repeating preview, so it is restarted once the
                        // file is written.
                        startPreview()
                        MediaUtils.refreshSystemMedia(activity, pathName)
                        activity.runOnUiThread {
                            activity.hideLoading()
                            // The listener receives the saved file's path on the UI thread, after
                            // the loading dialog is hidden.
                            mTakePhotoListener?.savePicture(pathName)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // On failure the image is still closed and the preview restarted, so the
                        // camera is not left paused.
                        image.close()
                        startPreview()
                        activity.runOnUiThread { activity.hideLoading() }
                        Toast.makeText(activity, "图片保存失败！", Toast.LENGTH_SHORT).show()
                    }
                }
            },
            mHandler
        )
        initTextureView()
    }

    private fun initTextureView() {
        // Only onSurfaceTextureAvailable acts: it opens the camera once the view has a surface to
        // draw into. Returning true from the destroyed callback lets the view release the
        // SurfaceTexture itself.
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                openCamera()
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }

        // onOpened runs only after openCamera, which the texture listener triggers, so by then
        // mCameraCaptureSessionStateCallback below has been assigned and its !! holds.
        mCameraDeviceStateCallback = object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                //相机已经打开了
                mCameraDevice = camera
                try {
                    //开启预览会话，把capture输出设备放这里
                    val texture = textureView.surfaceTexture
                    // Sizing the texture buffer to mSize gives the preview frames the same
                    // resolution as the JPEG reader.
                    texture?.setDefaultBufferSize(mSize!!.width, mSize!!.height)
                    mSurface = Surface(texture)
                    mCaptureRequest = mCameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                    mCaptureRequest!![CaptureRequest.CONTROL_AF_MODE] = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                    mCaptureRequest!![CaptureRequest.CONTROL_AE_MODE] = CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
                    mCaptureRequest!!.addTarget(mSurface!!)
                    // Both the preview surface and the reader surface are registered with the
                    // session, so a still capture can target the reader without reconfiguring the
                    // session.
                    mCameraDevice!!.createCaptureSession(
                        listOf(mSurface!!, mImageReader!!.surface),
                        mCameraCaptureSessionStateCallback!!, mHandler
                    )
                } catch (e: CameraAccessException) {
                    e.printStackTrace()
                }
            }

            override fun onDisconnected(camera: CameraDevice) {}
            override fun onError(camera: CameraDevice, error: Int) {
                Toast.makeText(activity, "打开相机失败！", Toast.LENGTH_SHORT).show()
                activity.finish()
            }
        }
        // 打开了相机创建会话后，会进行回调回来
        mCameraCaptureSessionStateCallback = object : CameraCaptureSession.StateCallback() {
            // The stored session is what startPreview, stopPreview, takePicture and destroy act
            // on.
            override fun onConfigured(session: CameraCaptureSession) {
                // 当会话关闭了就会为null
                mCameraCaptureSession = session
                startPreview()
            }

            override fun onConfigureFailed(session: CameraCaptureSession) {
                Toast.makeText(activity, "打开相机失败！", Toast.LENGTH_SHORT).show()
                activity.finish()
            }
        }
        // 创建预览时候一直回调
        mCameraCaptureSessionCaptureCallback = PreviewCaptureCallback()
    }

    private fun openCamera() {
        try {
            // The device callback receives the result on mHandler, and a failure here is only
            // printed.
            mCameraManager.openCamera(mCameraId!!, mCameraDeviceStateCallback!!, mHandler)
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * 开始预览
     */
    private fun startPreview() {
        try {
            // Builds a fresh request from the shared builder each time, so the latest flash mode
            // takes effect.
            if (mCameraCaptureSession != null) {
                mCameraCaptureSession!!.setRepeatingRequest(
                        mCaptureRequest!!.build(), mCameraCaptureSessionCaptureCallback, mHandler)
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * 停止预览,可用作暂停拍照
     */
    private fun stopPreview() {
        try {
            mCameraCaptureSession?.stopRepeating()
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * 拍照
     */
    fun photograph() {
        // The loading dialog is hidden by the image listener, or by takePicture if building or
        // sending the request throws.
        activity.showLoadingC("图像保存中...")
        stopPreview()
        takePicture()
    }


    private fun takePicture() {
        try {
            // The still request targets only the reader surface, so the captured frame goes to
            // onImageAvailable rather than the preview.
            val captureBuilder = mCameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            captureBuilder[CaptureRequest.CONTROL_AF_MODE] = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
            captureBuilder[CaptureRequest.CONTROL_AE_MODE] = CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
            // The display's rotation constant (0-3) as the degrees the device is turned clockwise
            val rotation = (360 - activity.windowManager.defaultDisplay.rotation * 90) % 360
            val c = mCameraManager.getCameraCharacteristics(mCameraId!!)
            captureBuilder[CaptureRequest.JPEG_ORIENTATION] = getJpegOrientation(c, rotation)
            captureBuilder.addTarget(mImageReader!!.surface)
            // No capture callback is passed, so the reader listener is the only place the result
            // arrives.
            mCameraCaptureSession?.capture(captureBuilder.build(), null, mHandler)

        } catch (e: Exception) {
            e.printStackTrace()
            // The preview was already stopped by photograph, and this path leaves it stopped.
            activity.hideLoading()
        }
    }

    private fun getJpegOrientation(c: CameraCharacteristics, deviceOrientation: Int): Int {
        var deviceOrientation = deviceOrientation
        // OrientationEventListener.ORIENTATION_UNKNOWN is -1, and in that case the JPEG is tagged
        // with 0.
        if (deviceOrientation == OrientationEventListener.ORIENTATION_UNKNOWN) return 0
        val sensorOrientation = c[CameraCharacteristics.SENSOR_ORIENTATION]!!

        // Round device orientation to a multiple of 90
        deviceOrientation = (deviceOrientation + 45) / 90 * 90

        // Reverse device orientation for front-facing cameras
        val facingFront = c[CameraCharacteristics.LENS_FACING] == CameraCharacteristics.LENS_FACING_FRONT
        // The sum below is kept in 0..359; for example a sensor at 90 with device orientation 270
        // gives (90 + 270 + 360) % 360 = 0. initCamera selects only a back-facing camera, so this
        // negation does not apply here.
        if (facingFront) deviceOrientation = -deviceOrientation

        // Calculate desired JPEG orientation relative to camera orientation to make
// the image upright relative to the device orientation
        return (sensorOrientation + deviceOrientation + 360) % 360
    }

    /**
     * Sets torch or off on the preview builder, then reissues the repeating request so the change
     * is applied. If the builder is null, only startPreview runs, and it does nothing without a
     * session.
     */
    fun flash(on: Boolean) {
        if (on) {
            if(mCaptureRequest != null) {
                mCaptureRequest!![CaptureRequest.FLASH_MODE] = CaptureRequest.FLASH_MODE_TORCH
            }
        } else {
            if(mCaptureRequest != null) {
                mCaptureRequest!![CaptureRequest.FLASH_MODE] = CaptureRequest.FLASH_MODE_OFF
            }
        }
        startPreview()
    }

    /**
     * Tears down in order: close the reader, stop and abort captures and close the session, detach
     * and release the preview surface, drop the callbacks, close the device, then clear and quit
     * the handler thread. Any exception is printed and skips the remaining steps.
     */
    fun destroy() {
        // 释放资源
        try {
            if (mImageReader != null) {
                mImageReader!!.close()
            }
            mImageReader = null
            if (mCameraCaptureSession != null) {
                stopPreview()
                if (mCameraCaptureSession != null) {
                    mCameraCaptureSession!!.abortCaptures()
                }
                if (mCameraCaptureSession != null) {
                    mCameraCaptureSession!!.close()
                }
                mCameraCaptureSession = null
            }
            if (mCaptureRequest != null && mSurface != null) {
                mCaptureRequest!!.removeTarget(mSurface!!)
                mCaptureRequest = null
                if (mSurface != null) mSurface!!.release()
                mSurface = null
            }
            if (textureView.surfaceTextureListener != null && textureView.surfaceTexture != null) {
                // Calls the listener's destroyed callback directly, which here only returns true.
                textureView.surfaceTextureListener!!.onSurfaceTextureDestroyed(textureView.surfaceTexture!!)
            }
            mCameraDeviceStateCallback = null
            mCameraCaptureSessionStateCallback = null
            mCameraCaptureSessionCaptureCallback = null
            if (mCameraDevice != null) {
                mCameraDevice!!.close()
            }
            mHandler.removeCallbacksAndMessages(null)
            mHandler.looper.quitSafely()
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    fun setTakePhotoListener(listener: TakePhotoListener) {
        this.mTakePhotoListener = listener
    }

    /**
     * Implemented by the caller to receive the absolute path of each saved JPEG.
     */
    interface TakePhotoListener {
        fun savePicture(picturePath: String)
    }
}
