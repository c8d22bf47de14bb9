package com.mellavel.toothbrush_O1

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.RenderParams
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.FileInputStream
import java.io.IOException

/**
 * The JVM host has no pdfium, the native library behind PdfRenderer (SDK 35 reaches it through the
 * hidden PdfProcessor). This shadow plays it from the file's own objects: a file without the %PDF-
 * header is refused as pdfium refuses it (IOException); pages are its /Type /Page objects, sized by
 * their /MediaBox in points (US Letter without one); rendering leaves the bitmap as the caller
 * prepared it. Used with @Config(shadows = [ShadowPdfProcessor::class]).
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false, minSdk = 35)
class ShadowPdfProcessor {
    private var pages = emptyList<IntArray>()

    @Implementation
    fun create(input: ParcelFileDescriptor, params: LoadParams?) {
        // Read, not closed: the descriptor stays the renderer's.
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        if (!text.startsWith("%PDF-")) throw IOException("file not in PDF format or corrupted")
        val box = Regex("""/MediaBox\s*\[\s*([\d.]+)\s+([\d.]+)\s+([\d.]+)\s+([\d.]+)\s*]""")
        pages = text.split("endobj").filter { Regex("""/Type\s*/Page(?!s)""").containsMatchIn(it) }.map { page ->
            val v = box.find(page)?.groupValues?.drop(1)?.map { it.toFloat() } ?: listOf(0f, 0f, 612f, 792f)
            intArrayOf((v[2] - v[0]).toInt(), (v[3] - v[1]).toInt())
        }
    }

    @Implementation fun getNumPages() = pages.size
    @Implementation fun getPageWidth(page: Int) = pages[page][0]
    @Implementation fun getPageHeight(page: Int) = pages[page][1]
    @Implementation fun retainPage(page: Int) {}
    @Implementation fun releasePage(page: Int) {}
    @Implementation fun renderPage(page: Int, bitmap: Bitmap, clip: Rect?, transform: Matrix?, params: RenderParams?, forPrinting: Boolean) {}
    @Implementation fun ensurePdfDestroyed() { pages = emptyList() }
}
