/*
 * Covers the business-card scanning path, which has three parts. The photograph fragment on the
 * launcher opens the camera and saves a still, the scan screen sends the picture for recognition
 * over HTTP, and the recognized fields carry into card making. Card images come from the /card.png
 * test resource, copied into the app's image folder. scan() starts the scan screen and polls until
 * fields arrive or a toast appears. The camera test installs two shadows: one fills each captured
 * image with the resource bytes, and one records the capture request. idleAll() then lets posted
 * results reach the main thread.
 */
package com.torbebex.zi.pian

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.torbebex.zi.pian.activity.LauncherActivity
import com.torbebex.zi.pian.activity.MakeCardActivity
import com.torbebex.zi.pian.activity.ScanCardActivity
import com.torbebex.zi.pian.entity.ScanCardModel
import com.torbebex.zi.pian.fragment.PhotographFragment
import com.torbebex.zi.pian.util.baidu.AuthService
import com.torbebex.zi.pian.util.baidu.Base64Util
import com.torbebex.zi.pian.util.baidu.Camera2Utils
import com.torbebex.zi.pian.util.baidu.GsonUtils
import com.torbebex.zi.pian.util.baidu.HttpUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers.getField
import java.io.File
import java.net.ServerSocket
import java.net.URLEncoder
import java.nio.ByteBuffer

/** Needs the OCR stand-in (stubs/ocr) running at ocr.host. */
@RunWith(RobolectricTestRunner::class)
class ScanCardTest {

    /**
     * Expected name, mobile, email and company for the resource card, joined with the same bar
     * separator that text() uses.
     */
    private val fields = "Alex Morgan|13812345678|alex@example.com|Acme Trading Co. Ltd"

    /**
     * Copies the card resource into the image folder, overwriting card.png on every call.
     */
    private fun card() = File(App.getContext().imgPath, "card.png").apply {
        writeBytes(ScanCardTest::class.java.getResourceAsStream("/card.png")!!.readBytes())
    }

    private fun scan(path: String?): ScanCardActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ScanCardActivity::class.java).putExtra("cardPath", path)
        val scan = Robolectric.buildActivity(ScanCardActivity::class.java, intent).setup().get()
        // Recognition runs off the main thread. The loop polls up to 300 times at 100 ms, about 30
        // seconds, until a name shows or a toast appears. With no path there is nothing to wait
        // for.
        for (i in 1..300) {
            if (path == null || text(scan, R.id.tv_card_name).isNotEmpty() || ShadowToast.getLatestToast() != null) break
            Thread.sleep(100)
            ShadowLooper.idleMainLooper()
        }
        return scan
    }

    /**
     * True only if the latest dialog is showing and some view in it contains the text.
     */
    private fun dialogShows(text: String) = ShadowDialog.getLatestDialog().let { d ->
        d.isShowing && ArrayList<View>().also { d.window!!.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
    }

    /**
     * Joins the texts of the given views with bars, matching the layout of fields.
     */
    private fun text(root: Activity, vararg ids: Int) = ids.joinToString("|") { root.findViewById<TextView>(it).text }

    @Test
    fun aCardImageReadsBackAndCreatingCarriesItIntoCardMaking() {
        val scan = scan(card().path)
        assertEquals(fields, text(scan, R.id.tv_card_name, R.id.tv_card_mobile, R.id.tv_card_email, R.id.tv_card_company))
        // The create action starts card making, which fills its form from what was recognized.
        clickText(scan.window.decorView, "创建名片")
        val intent = shadowOf(scan).nextStartedActivity
        assertEquals(MakeCardActivity::class.java.name, intent.component!!.className)
        val make = Robolectric.buildActivity(MakeCardActivity::class.java, intent).setup().get()
        assertEquals(fields, text(make, R.id.et_card_name, R.id.et_card_mobile, R.id.et_card_email, R.id.et_card_company))
    }

    @Test
    fun withoutACardPathTheErrorDialogClosesTheScreen() {
        // Without a card path, the scan screen shows an error dialog and closes once the dialog is
        // confirmed.
        val scan = scan(null)
        assertTrue(dialogShows("扫描名片有误！"))
        clickDialogText("确定")
        assertTrue(scan.isFinishing)
    }

    @Test
    fun aFailedCallToastsAndARefusedTokenGivesNoFields() {
        val host = AuthService.host
        // Binds a free local port and closes it at once, so the recognition call is refused and
        // fails.
        System.setProperty("ocr.host", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        try {
            val scan = scan(card().path)
            // A failed call shows a toast and leaves the fields empty.
            assertEquals("识别失败！", ShadowToast.getTextOfLatestToast())
            assertEquals("", text(scan, R.id.tv_card_name))
        } finally {
            // Restores the property to the host read before the change, even if an assertion
            // fails.
            System.setProperty("ocr.host", host)
        }
        // The image is sent Base64-encoded and then URL-encoded, as a form field named image.
        val image = "image=" + URLEncoder.encode(Base64Util.encode(card().readBytes()), "UTF-8")
        // Posting with the token unknown yields an error body with code 110, and parsing that body
        // gives no words_result.
        val answer = HttpUtil.post("$host/rest/2.0/ocr/v1/business_card", "unknown", image)
        assertEquals(110, JSONObject(answer).getInt("error_code"))
        assertNull(GsonUtils.fromJson(answer, ScanCardModel::class.java).words_result)
    }

    @Test
    @Config(shadows = [JpegImage::class, RecordingSession::class])
    fun photographingOpensTheBackCameraAndClosesWithoutOne() {
        val app = RuntimeEnvironment.getApplication()
        // Camera permission is granted, so only the missing camera can stop the fragment.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // With no camera registered, the launcher shows a toast and finishes.
        val noBack = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals("此设备不支持前摄像头！", ShadowToast.getTextOfLatestToast())
        assertTrue(noBack.isFinishing)

        // A back-facing camera with sensor orientation 90 and one 480 by 320 output size.
        val back = ShadowCameraCharacteristics.newCameraCharacteristics()
        Shadow.extract<ShadowCameraCharacteristics>(back).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x21, Size(480, 320)).build())
        }
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", back)
        // The restored fragment takes over after a recreation
        val controller = Robolectric.buildActivity(LauncherActivity::class.java).setup().recreate()
        val launcher = controller.get()
        ShadowLooper.idleMainLooper()
        // The launcher then holds exactly one fragment, the photograph one.
        val fragment = launcher.supportFragmentManager.fragments.single() as PhotographFragment
        val textureView = fragment.requireView().findViewById<FrameLayout>(R.id.fl_camera).getChildAt(0) as TextureView
        // Giving the texture view a surface and calling its listener with 320 by 470 starts
        // opening the camera. idleAll() lets the open and the session setup complete.
        val texture = SurfaceTexture(0)
        textureView.setSurfaceTexture(texture)
        textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(texture, 320, 470)
        idleAll()
        val camera2Utils = getField<Camera2Utils>(fragment, "camera2Utils")
        // Camera2Utils keeps its session in a private field. A non-null value means the preview
        // session was created.
        assertNotNull(getField<CameraCaptureSession>(camera2Utils, "mCameraCaptureSession"))

        // Turned a quarter counter-clockwise, the sensor's 90 degrees make an upright picture
        shadowOf(launcher.windowManager.defaultDisplay).setRotation(Surface.ROTATION_90)
        // photo clicks the shutter button. deliver posts one frame to the ImageReader surface, and
        // the JpegImage shadow fills that frame's image with the card bytes.
        val photo = { fragment.requireView().findViewById<View>(R.id.qib_photograph).performClick(); idleAll() }
        val deliver = { getField<ImageReader>(camera2Utils, "mImageReader").surface.run { unlockCanvasAndPost(lockCanvas(null)) }; idleAll() }
        photo()
        assertTrue(dialogShows("图像保存中..."))
        // RecordingSession kept the still request, so its orientation key can be read directly.
        assertEquals(0, RecordingSession.captured!![CaptureRequest.JPEG_ORIENTATION])
        deliver()
        // Once the image is saved, the loading dialog is hidden and the scan screen starts with
        // the saved path, whose bytes equal the resource's.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val started = shadowOf(launcher).nextStartedActivity
        assertEquals(ScanCardActivity::class.java.name, started.component!!.className)
        assertTrue(File(started.getStringExtra("cardPath")!!).readBytes().contentEquals(card().readBytes()))

        // A picture that can't be written still hides the loading dialog
        val img = File(App.getContext().imgPath).apply { deleteRecursively(); writeText("") }
        photo()
        deliver()
        assertEquals("图片保存失败！", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        img.delete()

        val device = getField<CameraDevice>(camera2Utils, "mCameraDevice")
        // Destroying the activity must close the camera device. After idling, this is read from
        // the device shadow's closed field.
        controller.destroy()
        idleAll()
        assertTrue(getField<Boolean>(Shadow.extract(device), "closed"))
    }

    /** The camera's thread first, then what it posts to the main thread. */
    private fun idleAll() = ShadowLooper.getAllLoopers().sortedBy { it == Looper.getMainLooper() }.forEach { shadowOf(it).idle() }
}

/** Gives each image the camera hands over the test card's bytes as its one plane. */
@Implements(className = "android.media.ImageReader\$SurfaceImage")
class JpegImage : ShadowImageReader.ShadowSurfaceImage() {
    /**
     * Each call returns one plane whose buffer is freshly read from the resource, so its position
     * starts at zero. Both strides are zero.
     */
    @Implementation
    fun getPlanes(): Array<Image.Plane> = arrayOf(object : Image.Plane() {
        override fun getRowStride() = 0
        override fun getPixelStride() = 0
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(JpegImage::class.java.getResourceAsStream("/card.png")!!.readBytes())
    })
}

/** Keeps the last still-capture request, and aborts as a device's session does, with nothing in flight. */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
class RecordingSession : ShadowCameraCaptureSessionImpl() {
    @Implementation
    fun abortCaptures() {}

    @Implementation
    override fun capture(request: CaptureRequest, listener: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
        // Stores the request before the normal shadow handling, so the test can read its keys
        // after the call.
        captured = request
        return super.capture(request, listener, handler)
    }

    /**
     * Kept in the companion so the test can read it without a handle to the session instance.
     * Nothing here clears it between tests.
     */
    companion object {
        var captured: CaptureRequest? = null
    }
}
