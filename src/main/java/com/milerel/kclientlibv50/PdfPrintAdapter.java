package com.milerel.kclientlibv50;

import android.annotation.SuppressLint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileOutputStream;

@SuppressLint("NewApi")
public class PdfPrintAdapter extends PrintDocumentAdapter
{
	// Variables
	PdfDocument document;							// Content to be printed
	String documentName;							// Name of the document (returned to the print manager)
	/**
	 * Starts as true, so the first layout reports that the content has changed. Later layouts
	 * report it as unchanged, because the document is fixed.
	 */
	boolean layoutPending;							// Flag indicating that a new layout was requested

	// Sets the document content
	//----------------------------------------------------------------
	public PdfPrintAdapter(CMyFormDlg parentForm, PdfDocument printedDocument, String aDocumentName)
	{
 		// Sets the parent document
 		this.document = printedDocument;
 		this.documentName = aDocumentName;

 		this.layoutPending = true;
	}

	// ===================================================================
	// PRINTING
	// ===================================================================

	// Releases the document when printing finishes
	//----------------------------------------------------------------
	public void onFinish()
	{
		// The document is closed once printing ends, so this adapter cannot be used for another
		// print job.
		this.document.close();
		this.document = null;
		super.onFinish();
	}

	// Reports the document layout to the print manager
	//----------------------------------------------------------------
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata)
	{
		// Printing canceled?
	    if(cancellationSignal.isCanceled())
		{
	        callback.onLayoutCancelled();
	        return;
	    }

	    // Does the document contain any pages at all?
	    if(this.document.getPages().size() > 0)
		{
	    	// Configures the "settings" window and enables/disables PRINT button
	        callback.onLayoutFinished(
	            new PrintDocumentInfo.Builder(this.documentName).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(this.document.getPages().size()).build(), this.layoutPending
	        );

	        // Clears layout pending flag
	        this.layoutPending = false;
	    }
		else
		{
			// When the document has no pages, layout fails, and so the print manager never calls
			// onWrite.
			callback.onLayoutFailed("Page count is zero.");
	    }
	}

	// Writes the document to the print destination
	//----------------------------------------------------------------
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback)
	{
	    // Errors are caught as well as exceptions, so failures such as running out of memory are
	    // reported to the print framework instead of being thrown.
	    try
	    {
	    	// Converts the document to a stream
	        this.document.writeTo(new FileOutputStream(destination.getFileDescriptor()));
	    }
		catch(Exception ex)
		{
	        callback.onWriteFailed(ex.toString());
	        return;
	    }
		catch(Error er)
		{
			callback.onWriteFailed(er.toString());
			return;
		}

	    // Reports the successful writing...
	    callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
	}
}
