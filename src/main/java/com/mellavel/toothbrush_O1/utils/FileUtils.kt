/*
 * Groups four unrelated static helpers: one downloads a URL into a file, one decodes a QR code
 * from a bitmap with ZXing, one reads a whole stream as UTF-8 text, and one looks up a content
 * URI's file path through MediaStore. They share no state and need no call order. Only the
 * download lets an IOException escape; the QR and path helpers catch failures and return an empty
 * string.
 */
package com.mellavel.toothbrush_O1.utils

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.EnumMap
import java.util.EnumSet

class FileUtils {

    companion object {
        @Throws(IOException::class)
        fun downFileFromUrl(urlStr: String, outPath: String, fileName: String, lang: String): Boolean {
            val storeFolder = File(outPath)
            if (!storeFolder.exists()) storeFolder.mkdirs()
            val url = URL(urlStr)
            val conn = url.openConnection() as HttpURLConnection
            // Both limits are 30 000 ms: one bounds connecting, the other each blocking read.
            conn.connectTimeout = (30 * 1000)
            conn.readTimeout = (30 * 1000)
            conn.addRequestProperty("lang", lang)
            try {
                val data = conn.contentLength
                Log.i("des", "conn.contentLength $data")
                if (data > 0) {
                    val inStream: InputStream = conn.inputStream
                    inStream.use {
                        val storeFile = File(storeFolder, fileName)
                        // Opened without append, so an existing file with the same name is
                        // overwritten.
                        val fs = FileOutputStream(storeFile)
                        fs.use {
                            val buffer = ByteArray(1024)

                            // Copies in 1024-byte chunks until read returns -1; both streams are
                            // closed by use even if a write fails.
                            var readLen = inStream.read(buffer)
                            while (readLen != -1) {
                                fs.write(buffer, 0, readLen)
                                readLen = inStream.read(buffer)
                            }
                        }
                    }
                }
                return data > -1
            } finally {
                // Runs on success and on exception, so the connection is always released.
                conn.disconnect()
            }
        }

        /**
         * 扫描二维码图片的方法
         */
        fun zxingScanQrcodePicture(bitmap: Bitmap): String {
            // Any decoding failure, including an image with no QR code, is caught and yields an
            // empty string.
            return try {
                val hints: MutableMap<DecodeHintType, Any?> =
                    EnumMap(DecodeHintType::class.java)
                val decodeFormats: MutableSet<BarcodeFormat> =
                    EnumSet.noneOf(BarcodeFormat::class.java)
                decodeFormats.addAll(EnumSet.of(BarcodeFormat.QR_CODE))
                hints[DecodeHintType.POSSIBLE_FORMATS] = decodeFormats
                //设置二维码内容的编码
                hints[DecodeHintType.CHARACTER_SET] = "UTF-8"
                val width = bitmap.width
                val height = bitmap.height
                // One Int per pixel: a 1000×1000 bitmap needs a 1 000 000-element array (about 4
                // MB). A stride equal to the width copies the rows back to back.
                val pixels = IntArray(width * height)
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
                val source = RGBLuminanceSource(width, height, pixels)
                val binaryBitmap = BinaryBitmap(HybridBinarizer(source))
                val reader = MultiFormatReader()
                reader.decode(binaryBitmap, hints).text
            } catch (e: java.lang.Exception) {
                ""
            }
        }

        fun stream2String(stream: InputStream): String {
            // readBytes loads the whole stream into memory and does not close it, so the caller
            // keeps ownership of the stream.
            return String(stream.readBytes(), StandardCharsets.UTF_8)
        }

        fun getRealPathFromUri(context: Context, uri: Uri): String {
            var result = ""
            var cursor: Cursor? = null
            try {
                val proj = arrayOf(MediaStore.Images.Media.DATA)
                // A null cursor or one with no columns leaves result empty.
                cursor = context.contentResolver.query(uri, proj, null, null, null)
                cursor?.run {
                    if (columnCount > 0) {
                        // On an empty result set moveToFirst fails and getString throws. The catch
                        // below turns that into an empty path.
                        moveToFirst()
                        val columnIndex = getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                        result = getString(columnIndex)
                    }
                }
            } catch (e: Exception) {
                // failures yield an empty path
            } finally {
                cursor?.close()
            }
            return result
        }
    }
}
