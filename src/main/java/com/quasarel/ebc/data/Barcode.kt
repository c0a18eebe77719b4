package com.quasarel.ebc.data

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix

// Data class representing a Barcode object with a single value
data class Barcode(val value: String) {
    /**
     * Thrown when the value cannot be encoded in the requested format.
     */
    @Throws(WriterException::class)
    // Converts the barcode value into a bitmap with the given format, width, and height
    fun toBitmap(format: BarcodeFormat, width: Int, height: Int): Bitmap {
        // Encodes the barcode
        val bitMatrix: BitMatrix = MultiFormatWriter().encode(value, format, width, height, null)
        // Size the pixel array from the matrix, not from the requested width and height, so it
        // always matches the cells get() reads.
        val bitMatrixWidth = bitMatrix.width
        val bitMatrixHeight = bitMatrix.height
        // Row-major layout: pixel (column, row) lives at row * width + column, e.g. (5, 2) at 605
        // when the width is 300.
        val pixels = IntArray(bitMatrixWidth * bitMatrixHeight)
        // Defines colors for barcode pixels (black or white)
        val onColor = Color.BLACK
        val offColor = Color.WHITE
        // Loops through each pixel in the bitmap matrix
        for (row in 0 until bitMatrixHeight) {
            val offset = row * bitMatrixWidth
            for (column in 0 until bitMatrixWidth) {
                // Assigns color based on whether the pixel is "on" or "off"
                pixels[offset + column] = if (bitMatrix.get(column, row)) onColor else offColor
            }
        }
        // Creates a new bitmap and sets the pixel values
        val bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888)
        // The stride equals the width because rows are packed with no padding.
        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight)
        return bitmap
    }
}
