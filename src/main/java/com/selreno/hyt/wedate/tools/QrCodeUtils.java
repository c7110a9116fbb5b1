/*
 * Encodes text as a square QR code bitmap with ZXing, optionally with a logo drawn over its
 * center, and decodes a QR code from a bitmap. createQrCode returns null if encoding fails before
 * a bitmap exists, and the plain code if the logo step fails. decodeQrCode recycles its input
 * after a successful decode, so the caller must not use that bitmap again.
 */
package com.selreno.hyt.wedate.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils
{
    public static Bitmap createQrCode(String data, int dimension)
    {
        // Uses a quiet-zone margin of 2 and no logo.
        return createQrCode(data, dimension, null, 2);
    }

    public static Bitmap createQrCode(String data, int dimension, Bitmap logo, int margin)
    {
        BitMatrix matrix;
        Map<EncodeHintType, Object> hints;
        MultiFormatWriter writer;
        Bitmap bitmap = null;

        try
        {
            writer = new MultiFormatWriter();
            hints = new HashMap<>();
            // A margin of zero or less is replaced by 2.
            hints.put(EncodeHintType.MARGIN, margin > 0 ? margin : 2);
            // The same dimension is used for width and height, so the code is always square.
            matrix = writer.encode(data, BarcodeFormat.QR_CODE, dimension, dimension, hints);
            BarcodeEncoder encoder = new BarcodeEncoder();
            bitmap = encoder.createBitmap(matrix);

            // A recycled logo is skipped, because drawing a recycled bitmap throws.
            if (logo == null || logo.isRecycled())
            {
                return bitmap;
            }

            return overlayLogo(bitmap, logo);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return bitmap;
        }
    }

    private static Bitmap overlayLogo(Bitmap oBmp, Bitmap logoBitmap)
    {
        Matrix matrix;
        RectF rect;
        Bitmap sBmp;
        Canvas canvas;
        int width;
        int height;

        width = logoBitmap.getWidth();
        height = logoBitmap.getHeight();
        matrix = new Matrix();
        // Scales the logo to 133x133 px whatever its shape; a 266x133 logo is scaled by 0.5 across
        // and 1 down.
        matrix.postScale(133.0f / width, 133.0f / height);
        sBmp = Bitmap.createBitmap(logoBitmap, 0, 0, width, height, matrix, false);
        // Draws directly on the QR bitmap, so the returned bitmap is the same object that was
        // passed in.
        canvas = new Canvas(oBmp);
        // Both axes use the code's width, since the code is square. For a 400 px code the box runs
        // from 134 to 266, and the 133 px logo is drawn scaled into it.
        rect = new RectF(oBmp.getWidth() / 2 - 66, oBmp.getWidth() / 2 - 66,
                oBmp.getWidth() / 2 + 66, oBmp.getWidth() / 2 + 66);
        canvas.drawBitmap(sBmp, null, rect, null);

        return oBmp;
    }

    /**
     * Returns null for a null or recycled bitmap. When no valid code is found, one of the declared
     * ZXing exceptions is thrown and the bitmap is not recycled.
     */
    public static Result decodeQrCode(Bitmap bmp) throws FormatException, ChecksumException, NotFoundException
    {
        if (bmp == null || bmp.isRecycled())
        {
            return null;
        }
        else
        {
            int bmpWidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();

            // One ARGB int per pixel, so memory grows with width times height.
            int[] data = new int[bmpWidth * bmpHeight];

            bmp.getPixels(data, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

            RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(bmpWidth, bmpHeight, data);

            // HybridBinarizer picks black and white by local thresholds, which copes with uneven
            // lighting in photos.
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));

            QRCodeReader reader = new QRCodeReader();

            Result result = reader.decode(binaryBitmap);

            bmp.recycle();

            return result;
        }
    }
}
