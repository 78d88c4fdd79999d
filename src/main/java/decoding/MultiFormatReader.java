/*
 * Decodes a barcode by trying a list of readers in order and returning the first result. setHints
 * builds that list from the hints map and stores the hints, and decodeInternal passes the same
 * hints to each reader. Both decode overloads call setHints first, so every decode rebuilds the
 * list. With TRY_HARDER the one-dimensional reader moves from the front of the list to the back.
 */
package decoding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import app.barcode.DataMatrixReader;
import com.google.zxing.maxicode.MaxiCodeReader;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Tries each configured barcode reader in turn. Without a POSSIBLE_FORMATS hint
 * it attempts all barcode formats it supports.
 *
 */
public class MultiFormatReader implements Reader {

  private Map hints;
  /**
   * Readers in the order they are tried; null until setHints runs, and in that case reset does
   * nothing and decodeInternal throws not-found at once.
   */
  private Reader[] readers;

  /**
   * Stores the hints and builds the list of readers to try from them.
   */
  @SuppressWarnings({"unchecked"})
  public void setHints(Map hints) {
    this.hints = hints;

    // Only the key's presence counts, so a TRY_HARDER entry mapped to false still turns the mode
    // on.
    boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);

    @SuppressWarnings({"rawtypes"})
    Collection formats = 
            hints == null ? null : 
                (Collection) hints.get(DecodeHintType.POSSIBLE_FORMATS);
    
    Collection<Reader> readers = new ArrayList<>();
    // If formats names only kinds that none of these branches match, or is an empty collection,
    // the list stays empty and the fallback below adds every reader.
    if(formats!=null) {

        boolean add1D = formats.contains(BarcodeFormat.UPC_A) ||
              formats.contains(BarcodeFormat.UPC_E) ||
              formats.contains(BarcodeFormat.EAN_13) ||
              formats.contains(BarcodeFormat.EAN_8) ||
              formats.contains(BarcodeFormat.CODABAR) ||
              formats.contains(BarcodeFormat.CODE_39) ||
              formats.contains(BarcodeFormat.CODE_93) ||
              formats.contains(BarcodeFormat.CODE_128) ||
              formats.contains(BarcodeFormat.ITF) ||
              formats.contains(BarcodeFormat.RSS_14) ||
              formats.contains(BarcodeFormat.RSS_EXPANDED);
        // Put 1D readers upfront in "normal" mode
        if (add1D && !tryHarder) {
          readers.add(new MultiFormatOneDReader(hints));
        }
        if (formats.contains(BarcodeFormat.QR_CODE)) {
          readers.add(new QRCodeReader());
        }
        if (formats.contains(BarcodeFormat.DATA_MATRIX)) {
          readers.add(new DataMatrixReader());
        }
        if (formats.contains(BarcodeFormat.AZTEC)) {
          readers.add(new AztecReader());
        }
        if (formats.contains(BarcodeFormat.PDF_417)) {
          readers.add(new PDF417Reader());
        }
        if (formats.contains(BarcodeFormat.MAXICODE)) {
          readers.add(new MaxiCodeReader());
        }
                
        // At end in "try harder" mode
        if (add1D && tryHarder) {
          readers.add(new MultiFormatOneDReader(hints));
        }
    }
    
    // Also reached when hints are null or lack POSSIBLE_FORMATS; without TRY_HARDER the order is
    // 1D, QR, Data Matrix, Aztec, PDF417, MaxiCode, and with it 1D comes last.
    if (readers.isEmpty()) {
      if (!tryHarder) {
        readers.add(new MultiFormatOneDReader(hints));
      }

      readers.add(new QRCodeReader());
      readers.add(new DataMatrixReader());
      readers.add(new AztecReader());
      readers.add(new PDF417Reader());
      readers.add(new MaxiCodeReader());
      
      if (tryHarder) {
        readers.add(new MultiFormatOneDReader(hints));
      }
    }
    this.readers = readers.toArray(new Reader[0]);
  }

  @Override
  public void reset() {
    if (readers != null) {
      for (Reader reader : readers) {
        reader.reset();
      }
    }
  }

  @SuppressWarnings({"unchecked"})
  private Result decodeInternal(BinaryBitmap image) throws NotFoundException {
    if (readers != null) {
      for (Reader reader : readers) {
        try {
          // Any ReaderException, including format and checksum errors, moves on to the next
          // reader, so when all fail the caller sees only a not-found exception.
          return reader.decode(image, hints);
        } catch (ReaderException re) {
          // continue
        }
      }
    }
    throw NotFoundException.getNotFoundInstance();
  }

  @Override
  public Result decode(BinaryBitmap image, Map hints) throws NotFoundException {
    setHints(hints);
    return decodeInternal(image);
  }

  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException {
    setHints(null);
    return decodeInternal(image);
  }

}
