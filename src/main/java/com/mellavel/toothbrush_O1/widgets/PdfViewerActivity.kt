package com.mellavel.toothbrush_O1.widgets

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.NoTitleBarBaseActivity
import com.mellavel.toothbrush_O1.R
import java.io.File

/**
 * Shows a local PDF file (the downloaded product manual) as a vertical list of page images.
 *
 * Extras: "title" for the title bar and "flag_data" for the absolute path of the PDF file.
 * Pages are rendered with PdfRenderer when they scroll into view, at the list's width.
 */
class PdfViewerActivity : NoTitleBarBaseActivity() {

    private var mFileDescriptor: ParcelFileDescriptor? = null
    private var mRenderer: PdfRenderer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_pdf_viewer)
        findViewById<TextView>(R.id.txt_title).text = intent.getStringExtra("title") ?: ""

        val path = intent.getStringExtra("flag_data") ?: ""
        val renderer = openRenderer(path)
        if (renderer == null) {
            // A damaged or missing file: forget the stored MD5 so the next attempt downloads the
            // manual again instead of reopening the same file.
            localShared.setGuideBookMd5("")
            ToastUtils.show(this, R.string.deal_fail_tryagain)
            finish()
            return
        }
        val recyclerView = findViewById<RecyclerView>(R.id.rv_pages)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(SpacesItemDecoration((8 * resources.displayMetrics.density).toInt()))
        recyclerView.adapter = PageAdapter(renderer)
    }

    private fun openRenderer(path: String): PdfRenderer? {
        val file = File(path)
        if (path.isEmpty() || !file.isFile) {
            return null
        }
        return try {
            val fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            mFileDescriptor = fd
            val renderer = PdfRenderer(fd)
            mRenderer = renderer
            renderer
        } catch (e: Exception) {
            e.printStackTrace()
            closeRenderer()
            null
        }
    }

    private fun closeRenderer() {
        try {
            mRenderer?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mRenderer = null
        try {
            mFileDescriptor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mFileDescriptor = null
    }

    override fun onDestroy() {
        closeRenderer()
        super.onDestroy()
    }

    private class PageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView) {
        var bitmap: Bitmap? = null
    }

    /**
     * One ImageView per page. PdfRenderer allows one open page at a time and is not thread safe,
     * so pages are rendered on the main thread while binding, each page opened and closed in turn.
     */
    private inner class PageAdapter(private val renderer: PdfRenderer) : RecyclerView.Adapter<PageHolder>() {

        override fun getItemCount(): Int {
            return if (mRenderer == null) 0 else renderer.pageCount
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
            val imageView = ImageView(parent.context)
            imageView.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            imageView.adjustViewBounds = true
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            imageView.setBackgroundColor(Color.WHITE)
            return PageHolder(imageView)
        }

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            holder.imageView.setImageBitmap(null)
            holder.bitmap?.recycle()
            holder.bitmap = null
            if (mRenderer == null) {
                return
            }
            val parentWidth = (holder.imageView.parent as? ViewGroup)?.width ?: 0
            val targetWidth = if (parentWidth > 0) parentWidth else resources.displayMetrics.widthPixels
            try {
                renderer.openPage(position).use { page ->
                    // Page sizes are in points; scale so the page fills the list's width.
                    val height = (targetWidth.toFloat() * page.height / page.width).toInt().coerceAtLeast(1)
                    val bitmap = Bitmap.createBitmap(targetWidth, height, Bitmap.Config.ARGB_8888)
                    // PDF pages are transparent where nothing is drawn.
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    holder.bitmap = bitmap
                    holder.imageView.setImageBitmap(bitmap)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onViewRecycled(holder: PageHolder) {
            super.onViewRecycled(holder)
            holder.imageView.setImageBitmap(null)
            holder.bitmap?.recycle()
            holder.bitmap = null
        }
    }
}
