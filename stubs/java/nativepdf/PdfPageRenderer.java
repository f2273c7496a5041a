// Stand-in for the native PDF renderer behind ereader.nativeApi: draws a plain page image with its page number.
package nativepdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Rendert eine Seiten-PDF als JPEG. Der Platzhalter zeichnet nur eine weiße Seite mit Rahmen und
 * Seitenzahl; eine Datei, die nicht mit "%PDF" beginnt, wird abgelehnt.
 */
public final class PdfPageRenderer {
    private static final int WIDTH = 595;
    private static final int HEIGHT = 842;

    private PdfPageRenderer() {
    }

    public static boolean render(String pdfPath, String imagePath, int page) throws IOException {
        File pdf = new File(pdfPath);
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(pdf)) {
            if (in.read(head) != 4 || !"%PDF".equals(new String(head, "US-ASCII"))) {
                return false;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(20, 20, WIDTH - 20, HEIGHT - 20, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(72);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Seite " + page, WIDTH / 2f, HEIGHT / 2f, paint);

        File target = new File(imagePath);
        File temp = new File(imagePath + ".part");
        try (OutputStream out = new FileOutputStream(temp)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            bitmap.recycle();
        }
        return temp.renameTo(target);
    }
}
