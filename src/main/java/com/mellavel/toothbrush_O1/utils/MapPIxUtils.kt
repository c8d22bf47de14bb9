/*
 * Makes QR-code bitmaps, rescales bitmaps and writes them out. saveBitmap writes a PNG into a
 * mellavel folder under the public Pictures directory through saveImageFile, then hands the file
 * to saveToAlbum to add it to the media store. Failures are printed and turned into null or false
 * instead of thrown.
 */
package com.mellavel.toothbrush_O1.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.provider.MediaStore
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import java.io.FileOutputStream

/**
 * Bitmap helpers: QR codes, scaling, and saving to files and to the picture album.
 */
object MapPIxUtils {

    fun createQRCodeBitmap(content: String, width: Int, height: Int): Bitmap? {
        return try {
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height,
                    mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1))
            // Row-major fill: pixel i is column i % width of row i / width; with width 200, i =
            // 405 is column 5 of row 2.
            val pixels = IntArray(width * height) { i -> if (matrix[i % width, i / width]) Color.BLACK else Color.WHITE }
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)

    fun saveImageFile(bitmap: Bitmap, path: String, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG): Boolean {
        return try {
            // Returns compress's own result; quality 90 matters only for lossy formats, and use
            // closes the stream even when compress throws.
            FileOutputStream(path).use { bitmap.compress(format, 90, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /** Saves into Pictures/mellavel and the album; the file's path, or null when it fails. */
    fun saveBitmap(context: Context, bitmap: Bitmap): String? {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mellavel")
        dir.mkdirs()
        val file = File(dir, "mellavel_${System.currentTimeMillis()}.png")
        if (!saveImageFile(bitmap, file.path)) return null
        saveToAlbum(context, file.path)
        return file.path
    }

    fun saveToAlbum(context: Context, path: String) {
        try {
            // Uses the file name as the title and no description; the returned URI is ignored.
            MediaStore.Images.Media.insertImage(context.contentResolver, path, File(path).name, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
