package pdf.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Prints a print adapter (a loaded WebView's) to a PDF file: lays the document out with the given
 * attributes, then writes all its pages to dir/fileName. The adapter writes in the background, so
 * whenWritten runs once the file is complete, or once writing has failed and left no file.
 */
public class PdfPrinter {

    private final PrintAttributes attributes;

    public PdfPrinter(PrintAttributes attributes) {
        this.attributes = attributes;
    }

    public void print(final PrintDocumentAdapter adapter, final File dir, final String fileName, final Runnable whenWritten) {
        adapter.onLayout(null, attributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                try {
                    final ParcelFileDescriptor out = ParcelFileDescriptor.open(new File(dir, fileName),
                            ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
                                    | ParcelFileDescriptor.MODE_READ_WRITE);
                    adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, out, new CancellationSignal(),
                            new PrintDocumentAdapter.WriteResultCallback() {
                                @Override
                                public void onWriteFinished(PageRange[] pages) {
                                    try {
                                        out.close();
                                    } catch (IOException e) {
                                        Log.e("PdfPrinter", "closing " + fileName, e);
                                    }
                                    whenWritten.run();
                                }

                                @Override
                                public void onWriteFailed(CharSequence error) {
                                    new File(dir, fileName).delete();
                                    onWriteFinished(null);
                                }
                            });
                } catch (IOException e) {
                    Log.e("PdfPrinter", "writing " + fileName, e);
                    whenWritten.run();
                }
            }
        }, null);
    }
}
