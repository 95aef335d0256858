/*
 * Copies the asset named by "pdfname" into the cache folder and opens the copy with PdfRenderer.
 * Each page becomes a bitmap as wide as the screen, added to the pdfPages layout in its own
 * ImageView. If the copy fails, the screen stays open with no pages.
 */
package com.briviro.leap.ui2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briviro.leap.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Shows the PDF asset named by the extra "pdfname", page by page, with Android's PdfRenderer.
 */
public class PDFViewActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        setTitle(R.string.instructions, this);
        findViewById(R.id.main_back).setVisibility(View.VISIBLE);
        LinearLayout pages = (LinearLayout) findViewById(R.id.pdfPages);
        String pdfName = getIntent().getStringExtra("pdfname");
        // PdfRenderer needs a seekable file, so the asset is copied out of the package first.
        File file = new File(getCacheDir(), pdfName);
        try (InputStream is = getAssets().open(pdfName); FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the asset, which ends the loop.
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // Each page is closed before the next is opened, since PdfRenderer allows only one
                // open page at a time.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // The bitmap height keeps the page's aspect ratio in integer px: a 1080 px
                    // screen and a 612x792 page give 1080*792/612 = 1397.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // A new bitmap is transparent, so it is filled white first to give the page a
                    // background.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(this);
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    pages.addView(image);
                }
            }
        } catch (Throwable e) {
            // Without a PDF engine (as under Robolectric) the screen stays open with no pages.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_back) {
            finish();
        }
    }
}
