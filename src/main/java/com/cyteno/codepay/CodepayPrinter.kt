/*
 * Turns a Base64-encoded image into a JalteDex printer job. print prepares the printer first
 * (init, gray level, paper check), then decodes the image, scales it to the print width, grays it
 * and dithers it to pure black and white before adding it centred and starting the job. Every
 * result is a one-entry map under "message", posted to the main thread. initSdk starts SDK setup
 * and ignores whether it succeeds or fails, so print still runs its own checks.
 */
package com.cyteno.codepay

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64

import com.jaltedex.smartpos.InitPosSdkListener
import com.jaltedex.smartpos.JalteDexException
import com.jaltedex.smartpos.JalteDexSdk
import com.jaltedex.smartpos.printer.PrinterListener

import java.util.concurrent.atomic.AtomicBoolean

/**
 * JalteDex printer bridge.
 */
object CodepayPrinter {
    private const val PRINT_STYLE_CENTER = 2
    /**
     * Images wider than this many pixels are scaled down; narrower ones keep their size.
     */
    private const val MAX_PRINT_WIDTH = 384
    private const val FEED_PAPER = 30
    private const val DEFAULT_GRAY = 3
    private val mainHandler = Handler(Looper.getMainLooper())

    fun initSdk(context: Context) {
        // Without an SDK instance, initialization is silently skipped.
        val sdk = JalteDexSdk.getInstance() ?: return
        sdk.initPosSdk(context.applicationContext, object : InitPosSdkListener {
            override fun onInitPosSuccess() = Unit
            override fun onInitPosFail(code: Int) = Unit
        })
    }

    fun print(printData: String?, callback: (Map<String, String>) -> Unit) {
        // Null or empty input fails before any printer call.
        if (printData.isNullOrEmpty()) { finish(callback, "printData is empty"); return }
        try {
            val printer = JalteDexSdk.getInstance().printer
            val ret = printer.initPrinter()
            // Any nonzero return is an error, shown in hex, so 10 becomes "0xa".
            if (ret != 0) { finish(callback, String.format("initPrinter failed errCode = 0x%x", ret)); return }

            val gray = printer.setGrayLevel(DEFAULT_GRAY)
            if (gray != 0) { finish(callback, String.format("setGrayLevel failed errCode = 0x%x", gray)); return }

            val status = printer.printerStatus
            if (status == null) { finish(callback, "getStatus failed"); return }
            // A "paper" value of 1 means out of paper; a non-numeric value throws and is reported
            // by the catch below.
            if (status["paper"].toString().toInt() == 1) { finish(callback, "Printer out of paper"); return }

            val bytes = Base64.decode(printData, Base64.DEFAULT)
            val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                ?: run { finish(callback, "Failed to decode image"); return }
            val scaled = scaleToPrintWidth(decoded)
            val gray8 = toGrayscale(scaled)
            val dither = convertGreyImgByFloyd(gray8)

            printer.addPicture(PRINT_STYLE_CENTER, dither)

            // Ensures that only the first of onError and onFinish reports a result.
            val completed = AtomicBoolean(false)
            printer.startPrinting(Bundle(), object : PrinterListener {
                override fun onError(errCode: Int) {
                    if (completed.compareAndSet(false, true)) {
                        finish(callback, "startPrinting failed errCode = $errCode")
                    }
                }
                override fun onFinish() {
                    // A failed paper feed is only logged, and the job is still reported as
                    // "Success".
                    try { printer.feedPaper(FEED_PAPER) } catch (e: JalteDexException) { e.printStackTrace() }
                    if (completed.compareAndSet(false, true)) finish(callback, "Success")
                }
                override fun onReport(percent: Int) = Unit
            })
        } catch (e: Exception) {
            e.printStackTrace()
            finish(callback, "print failed ${e.message}")
        }
    }

    private fun finish(callback: (Map<String, String>) -> Unit, message: String) {
        val payload = hashMapOf("message" to message)
        // Flutter method results must be answered on the platform thread, so the callback is
        // posted to the main looper.
        mainHandler.post { callback(payload) }
    }

    private fun scaleToPrintWidth(source: Bitmap): Bitmap {
        if (source.width <= MAX_PRINT_WIDTH) return source
        // Keeps the aspect ratio: 768x1000 becomes 384x500; a 4000x5 strip gives 0.48, raised to a
        // height of 1.
        val targetHeight = (source.height.toFloat() * MAX_PRINT_WIDTH / source.width).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(source, MAX_PRINT_WIDTH, targetHeight, true)
    }

    private fun toGrayscale(bmpOriginal: Bitmap): Bitmap {
        val bmpGrayScale = Bitmap.createBitmap(bmpOriginal.width, bmpOriginal.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bmpGrayScale)
        val paint = Paint()
        val cm = ColorMatrix()
        // Zero saturation makes red, green and blue equal, so the dither step can read the red
        // channel alone.
        cm.setSaturation(0f)
        paint.colorFilter = ColorMatrixColorFilter(cm)
        canvas.drawBitmap(bmpOriginal, 0f, 0f, paint)
        return bmpGrayScale
    }

    private fun convertGreyImgByFloyd(img: Bitmap): Bitmap {
        val width = img.width
        val height = img.height
        val pixels = IntArray(width * height)
        img.getPixels(pixels, 0, width, 0, 0, width, height)
        val gray = IntArray(width * height)
        for (i in 0 until height) {
            for (j in 0 until width) {
                val argb = pixels[width * i + j]
                // Red channel as a 0–255 gray level.
                val red = argb and 0x00FF0000 shr 16
                gray[width * i + j] = red
            }
        }
        for (i in 0 until height) {
            for (j in 0 until width) {
                val g = gray[width * i + j]
                val recolor: Int
                var e = g
                // Threshold at 128 with signed error: 200 becomes white with e = -55, and 100
                // becomes black with e = 100.
                if (g >= 128) { recolor = 0xFFFFFFFF.toInt(); e = g - 255 } else { recolor = 0xFF000000.toInt() }
                pixels[width * i + j] = recolor
                when {
                    j < width - 1 && i < height - 1 -> {
                        // Error is spread 3/8 right, 3/8 down and 1/4 diagonally with integer
                        // division, so e = 100 gives 37, 37 and 25; sums may leave 0–255.
                        gray[width * i + j + 1] += 3 * e / 8
                        gray[width * (i + 1) + j] += 3 * e / 8
                        gray[width * (i + 1) + j + 1] += e / 4
                    }
                    j == width - 1 && i < height - 1 -> {
                        // The last column can only pass error downward.
                        gray[width * (i + 1) + j] += 3 * e / 8
                    }
                    j < width - 1 && i == height - 1 -> {
                        // The bottom row only passes a quarter to the right, and the bottom-right
                        // pixel passes nothing.
                        gray[width * i + j + 1] += e / 4
                    }
                }
            }
        }
        val resultImg = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        resultImg.setPixels(pixels, 0, width, 0, 0, width, height)
        return resultImg
    }
}
