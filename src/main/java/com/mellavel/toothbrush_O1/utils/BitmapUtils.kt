/*
 * Decodes an image file scaled down to roughly fit a requested size. A bounds-only pass reads the
 * dimensions, a sample size is chosen from them, and the real decode uses that size. Decode
 * exceptions are caught and yield null.
 */
package com.mellavel.toothbrush_O1.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

class BitmapUtils {

    companion object {
        fun decodeFileInBound(path: String?, width: Int, height: Int): Bitmap? {
            val options = getBitMapOption(path, width, height)
            var bitmap: Bitmap? = null
            try {
                bitmap = BitmapFactory.decodeFile(path, options)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bitmap
        }

        private fun getBitMapOption(path: String?, width: Int, height: Int): BitmapFactory.Options? {
            var options: BitmapFactory.Options? = null
            if (path != null && path.isNotEmpty()) {
                options = BitmapFactory.Options()
                options.apply {
                    // The bounds-only decode fills outWidth and outHeight without allocating
                    // pixels. inJustDecodeBounds is reset afterwards so the later decode returns a
                    // bitmap.
                    inJustDecodeBounds = true
                    BitmapFactory.decodeFile(path, this)

                    inSampleSize = calculateInSampleSize(this, width, height)
                    inJustDecodeBounds = false
                }
            }
            return options
        }

        private fun calculateInSampleSize(options: BitmapFactory.Options, width: Int, height: Int): Int {
            val requestedHeight = options.outHeight
            val requestedWidth = options.outWidth

            var inSampleSize = 1
            // Takes the smaller of the rounded height and width ratios, then raises it until the
            // sampled pixel count fits within twice the target area. For example, a 4000x3000
            // image for 1000x1000 gives ratios 3 and 4, so 3 is chosen. 12,000,000/9 is about
            // 1,333,333, under 2,000,000, so 3 stays.
            if (requestedHeight > height || requestedWidth > width) {
                inSampleSize = Math.round(requestedHeight.toFloat() / height.toFloat())
                val inSampleSizeWidth = Math.round(requestedWidth / width.toFloat())
                if (inSampleSize >= inSampleSizeWidth) inSampleSize = inSampleSizeWidth
                val requestedBitmapSize: Float = (requestedWidth * requestedHeight).toFloat()
                val boundSize: Float = (width * height * 2).toFloat()
                while (requestedBitmapSize / (inSampleSize * inSampleSize) > boundSize) {
                    inSampleSize++
                }
            }
            return inSampleSize
        }
    }
}
