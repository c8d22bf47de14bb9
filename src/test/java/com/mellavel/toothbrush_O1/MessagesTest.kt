package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.mellavel.toothbrush_O1.pojo.RegionItem
import com.mellavel.toothbrush_O1.push.PushDetailActivity
import com.mellavel.toothbrush_O1.push.PushListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MessagesTest : AppTestBase() {

    private val o2 = "PL2024003EB0003"   // index 9 'E': an O2 WiFi brush

    /** Scrolls to the end, then drags the list up and lets go, as a finger at the bottom does. */
    private fun dragToEnd(list: RecyclerView) {
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
        val t = SystemClock.uptimeMillis()
        val x = list.width / 2f
        val y = list.height * 0.8f
        fun touch(action: Int, dt: Long, dy: Float) = list.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, x, y - dy, 0))
        touch(MotionEvent.ACTION_DOWN, 0, 0f)
        touch(MotionEvent.ACTION_MOVE, 50, 200f)
        touch(MotionEvent.ACTION_MOVE, 100, 400f)
        touch(MotionEvent.ACTION_UP, 1000, 400f)
    }

    /** H9: the list pages by ten, one message opens and is read, all are marked read; the dot follows. */
    @Test
    fun messagesPageReadAndUnreadDot() {
        register("mia@example.com", "secret1")
        val uid = backend.userId("mia@example.com")
        val ids = (1..12).map { backend.createMessage(uid, "", "head", "Head $it", "Replace brush head $it")!! }
        // Robolectric's clock starts near 0, while the list asks for messages older than the app's
        // "now": set it to the wall clock a phone (and the server) would have.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        GlobalHelper.setLoadMsg(false) // a new app process: the popup has not been shown yet
        val main = login("mia@example.com", "secret1")
        val dot = main.findViewById<View>(R.id.msg_red_dot)
        waitUntil("unread dot") { dot.visibility == View.VISIBLE }
        // The newest messages pop up once; closing the popup leaves them unread.
        waitUntil("message popup") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.notify_msg_close).performClick()

        click(main, R.id.btn_notify)
        val screen = follow(PushListActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rv)
        val adapter = screen.mAdapter!!
        waitUntil("first page") { adapter.itemCount == 10 }
        assertEquals((12 downTo 3).map { "Head $it" }, adapter.list.map { it.title })
        dragToEnd(list)
        waitUntil("second page") { adapter.itemCount == 12 }
        assertEquals("Head 1", adapter.list.last().title)
        // Pulling past the end asks once more; the empty page ends paging and adds nothing.
        dragToEnd(list)
        waitUntil("end of paging") { !adapter.hasMoreData }
        assertEquals(12, adapter.itemCount)

        // Opening one message shows it and marks only that one read on the server.
        list.scrollToPosition(1)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = follow(PushDetailActivity::class.java)
        assertEquals("Head 11", text(detail.window.decorView, R.id.title_tv))
        assertEquals("Replace brush head 11", text(detail.window.decorView, R.id.content))
        waitUntil("read one") { backend.messages(uid).first { it["id"] == ids[10] }["reader"] == true }
        assertEquals(11, backend.messages(uid).count { it["reader"] == false })
        close(detail)

        click(screen, R.id.mark_read_all)
        waitUntil("read all") { backend.messages(uid).all { it["reader"] == true } }
        waitUntil("list redrawn") { adapter.list.all { it.reader == true } }
        click(screen, R.id.btn_back)
        assertTrue(screen.isFinishing)
        close(screen)
        assertEquals(View.GONE, dot.visibility)

        // A push arrives through JPush's broadcast: the dot comes back.
        backend.createMessage(uid, o2, "electric", "Battery low", "Charge your brush")
        app.sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
            .addCategory(app.packageName).setPackage(app.packageName)
            .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "Battery low"))
        waitUntil("dot after push") { dot.visibility == View.VISIBLE }
        assertFalse(backend.messages(uid).first()["reader"] as Boolean)
    }

    /** H10: text and emoticon -> preview image -> upload and post; a failed send is resent. */
    @Test
    fun messageBoardComposeSendAndResend() {
        register("leo@example.com", "secret1")
        signedInAs("leo@example.com", "secret1") { bindDevice(o2, "AA:BB:CC:DD:EE:03", "Kids") }
        val main = login("leo@example.com", "secret1")
        waitUntil("current device") { text(main.window.decorView, R.id.txt_devname) == "Kids" }
        click(main, R.id.btn_menu)
        home(main).getMenuPop()!!.contentView.findViewById<View>(R.id.btn_msg).performClick()
        val board = follow(MessageBoardActivity::class.java)

        // An empty message is refused.
        click(board, R.id.generate_msg)
        assertToast(R.string.input_message_content)
        type(board, R.id.msg_input_et, "Brush well!")
        assertEquals(board.getString(R.string.can_input_character_ph, 9), text(board.window.decorView, R.id.left_character_size))
        board.findViewById<RecyclerView>(R.id.emotion_grid).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        click(board, R.id.generate_msg)
        val preview = follow(MessagePreviewActivity::class.java)
        assertEquals("Brush well!", text(preview.window.decorView, R.id.preview))
        assertEquals(R.drawable.tab_1 + 2, shadowOf(preview.findViewById<android.widget.ImageView>(R.id.emotion_iv).drawable).createdFromResId)

        // The server cannot be reached: the result screen reports the failure and offers a resend.
        val region = app.getRegionItem()!!
        app.setRegionItem(RegionItem("CN", "China", "86", "127.0.0.1:1", "中国", "zh"))
        click(preview, R.id.send)
        val result = follow(MessageSendResultActivity::class.java)
        assertEquals(app.getString(R.string.send_fail), text(result.window.decorView, R.id.send_result))
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.resend).visibility)
        assertTrue(backend.socialMessages(o2).isEmpty())

        app.setRegionItem(region)
        click(result, R.id.resend)
        waitUntil("resent") { text(result.window.decorView, R.id.send_result) == app.getString(R.string.send_success) }
        assertEquals(View.GONE, result.findViewById<View>(R.id.resend).visibility)
        assertTrue(text(result.window.decorView, R.id.send_to).contains("Kids"))
        val posts = backend.socialMessages(o2)
        assertEquals(1, posts.size)
        assertEquals("Brush well!", posts[0]["content"])
        assertEquals(backend.userId("leo@example.com"), posts[0]["userId"])
        assertTrue((posts[0]["fileName"] as String).endsWith(".jpg"))
        assertTrue((posts[0]["size"] as Int) > 0)
    }
}
