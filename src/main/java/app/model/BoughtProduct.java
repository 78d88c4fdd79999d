/*
 * Represents one purchased ticket or product, filled from server data through setters and
 * parseBarcode. Its validity window is derived from purchaseTime plus startOffset and endOffset,
 * which are in seconds and turned into epoch milliseconds. The static helpers take a
 * ProductCatalog, stamp each product with the catalog timestamp, and keep those usable at the
 * current Clock time. getPayload picks or builds the string for the barcode. getUniqueId and
 * getPayload both rely on the owning PaymentResult group set through setProductGroup.
 */
package app.model;

import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.BaseJsonParser;
import app.crypto.Clock;

public class BoughtProduct implements Serializable {
   private static final long serialVersionUID = 2;
   /**
    * One shared formatter producing compact UTC timestamps for generated payloads. It is
    * initialised in the static block at the end of the class.
    */
   private static final SimpleDateFormat TIMESTAMP_FORMAT;
   private String uniqueId;
   private String productCode;
   private String productName;
   private String description;
   private String shortDescription;
   private String footer;
   private String displayCode;
   private String productType;
   private String operatorId;
   private String altText;
   private String activeText;
   private String extraText;
   private double validFromSeconds;
   private long validFromMillis;
   private double validUntilSeconds;
   private long validUntilMillis;
   private double lengthSeconds;
   private long lengthMillis;
   private double priceNet;
   private double priceDiscount;
   private double priceTax;
   private double priceGross;
   private int ticketCount;
   private int sequenceNumber;
   private boolean active;
   private boolean valid;
   private String ticketCode;
   private long purchaseTime;
   private long fetchTime;
   private double startOffset;
   private double endOffset;
   private String validFromText;
   private String validUntilText;
   private int barcodeType;
   private String barcodePayload;
   private String barcodeFormat;
   private String productJson;
   /**
    * Transient cache of productJson. It is rebuilt lazily by getJsonObject, including after
    * deserialization, where it comes back null.
    */
   private transient JSONObject productJsonObject;
   private PaymentResult productGroup;
   private String nfcData;

   /**
    * Offsets of -1 mean "not set". With both at -1, getValidUntilTime falls back to the valid-from
    * time. A null barcodePayload makes getPayload generate one.
    */
   public BoughtProduct() {
      this.description = "";
      this.shortDescription = "";
      this.footer = "";
      this.startOffset = -1.0D;
      this.endOffset = -1.0D;
      this.barcodeType = 0;
      this.barcodeFormat = "";
      this.barcodePayload = null;
      this.nfcData = "";
   }

   public void setProductCode(String productCode) {
      this.productCode = productCode;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public void setShortDescription(String shortDescription) {
      this.shortDescription = shortDescription;
   }

   public void setValid(boolean valid) {
      this.valid = valid;
   }

   public void setFooter(String footer) {
      this.footer = footer;
   }

   public void setDisplayCode(String displayCode) {
      this.displayCode = displayCode;
   }

   public void setOperatorId(String operatorId) {
      this.operatorId = operatorId;
   }

   public void setProductType(String productType) {
      this.productType = productType;
   }

   /**
    * The millisecond copy is truncated toward zero: 1.5 s gives 1500 ms and 0.0004 s gives 0.
    */
   public void setValidFromSeconds(double validFromSeconds) {
      this.validFromSeconds = validFromSeconds;
      this.validFromMillis = (long) (validFromSeconds * 1000.0);
   }

   /**
    * Adds the stored offset to a caller-supplied time base. For example, appTime 10,000 with
    * validFromSeconds 2.0 gives 12,000.
    */
   public long addValidFromMillis(long appTime) {
      return appTime + this.validFromMillis;
   }

   public void setValidUntilSeconds(double validUntilSeconds) {
      this.validUntilSeconds = validUntilSeconds;
      this.validUntilMillis = (long) (validUntilSeconds * 1000.0);
   }

   public long addValidUntilMillis(long appTime) {
      return appTime + this.validUntilMillis;
   }

   public void setLengthSeconds(double lengthSeconds) {
      this.lengthSeconds = lengthSeconds;
      this.lengthMillis = (long) (lengthSeconds * 1000.0);
   }

   public long addLengthMillis(long appTime) {
      return appTime + this.lengthMillis;
   }

   public void setPriceNet(double priceNet) {
      this.priceNet = priceNet;
   }

   public void setPriceTax(double priceTax) {
      this.priceTax = priceTax;
   }

   public void setPriceDiscount(double priceDiscount) {
      this.priceDiscount = priceDiscount;
   }

   public void setPriceGross(double priceGross) {
      this.priceGross = priceGross;
   }

   public void setTicketCount(int ticketCount) {
      this.ticketCount = ticketCount;
   }

   public void setSequenceNumber(int sequenceNumber) {
      this.sequenceNumber = sequenceNumber;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public void setActiveText(String activeText) {
      this.activeText = activeText;
   }

   public void setTicketCode(String ticketCode) {
      this.ticketCode = ticketCode;
   }

   public void setProductName(String productName) {
      this.productName = productName;
   }

   public void setUniqueId(String uniqueId) {
      this.uniqueId = uniqueId;
   }

   public void setAltText(String altText) {
      this.altText = altText;
   }

   public void setExtraText(String extraText) {
      this.extraText = extraText;
   }

   public void setPurchaseTime(long purchaseTime) {
      this.purchaseTime = purchaseTime;
   }

   public void setStartOffset(double startOffset) {
      this.startOffset = startOffset;
   }

   public void setEndOffset(double endOffset) {
      this.endOffset = endOffset;
   }

   public void setValidFromText(String validFromText) {
      this.validFromText = validFromText;
   }

   public void setValidUntilText(String validUntilText) {
      this.validUntilText = validUntilText;
   }

   /**
    * Leaves all barcode fields untouched when the response has no "barcode" object.
    */
   public void parseBarcode(JSONObject responseJson) {
      JSONObject barcodeObj2 = responseJson.optJSONObject("barcode");
      if (barcodeObj2 != null) {
         this.barcodeFormat = barcodeObj2.optString("type");
         // Unrecognised type names keep the previous barcodeType, which is 0 on a new product,
         // while barcodeFormat still records the raw name.
         if (this.barcodeFormat.equals("QR")) {
            this.barcodeType = 1;
         } else if (this.barcodeFormat.equals("Aztec")) {
            this.barcodeType = 2;
         } else if (this.barcodeFormat.equals("Code39")) {
            this.barcodeType = 3;
         } else if (this.barcodeFormat.equals("Code128")) {
            this.barcodeType = 4;
         } else if (this.barcodeFormat.equals("hidden")) {
            this.barcodeType = 10;
         }

         // optString yields an empty string for a missing key, so nfcData becomes empty rather
         // than null.
         this.nfcData = barcodeObj2.optString("nfc");
         String payload = barcodeObj2.optString("payload");
         // An empty or missing payload keeps any earlier one, and getPayload then builds one when
         // none was ever set.
         if (payload != null && !payload.isEmpty()) {
            this.barcodePayload = payload;
         }
      }

   }

   public String getBarcodeTypeName(int type) {
      // Only codes 1 to 4 have names. 0, 10 and any other value give "undefined".
      return type == 1 ? "QR" : type == 2 ? "Aztec" : type == 3 ? "Code39" : type == 4 ? "Code128" : "undefined";
   }

   /**
    * Returns the catalog's own product list rather than a copy, so the fetch-time stamping and
    * later changes show in the catalog. A null catalog gives a new empty list.
    */
   public static ArrayList collectProducts(ProductCatalog catalog) {
      if (catalog != null) {
         ArrayList products = catalog.getProducts();
         Iterator localIterator = products.iterator();

         while (localIterator.hasNext()) {
            BoughtProduct p = (BoughtProduct) localIterator.next();
            p.setFetchTime(catalog.getTimestamp());
         }

         return products;
      }
      return new ArrayList<>();
   }

   public static ArrayList findActiveProducts(ProductCatalog catalog) {
      ArrayList products = collectProducts(catalog);
      ArrayList activeProducts = new ArrayList<>();
      boolean bHasProducts = products != null && products.isEmpty() == false;
      if (bHasProducts) {
         Iterator localIterator = products.iterator();

         while (localIterator.hasNext()) {
            BoughtProduct p = (BoughtProduct) localIterator.next();
            long tapTime = Clock.getInstance().currentTime();
            // This reduces to: usable at tapTime, and either flagged valid or operated by
            // "waltti". The clock is read again for each product, so products late in a long list
            // are checked at a slightly later time.
            if (p.isUsableAt(tapTime) && p.isValid() || "waltti".equals(p.getOperatorId()) && p.isUsableAt(tapTime)) {
               String catalogDate = BaseJsonParser.formatDate(catalog.getTimestamp());
               String productInfo = catalogDate + " " + p.getProductName();
               activeProducts.add(p);
            }
         }
      }

      String summary = "Found " + activeProducts.size() + " active product(s)";
      return activeProducts;
   }

   public void setProductGroup(PaymentResult productGroup) {
      this.productGroup = productGroup;
   }

   public void setProductJson(String productJson) {
      this.productJson = productJson;
   }

   public void setFetchTime(long fetchTime) {
      this.fetchTime = fetchTime;
   }

   public String getTicketCode() {
      return this.ticketCode;
   }

   public String getFooter() {
      return this.footer;
   }

   public String getProductName() {
      return this.productName;
   }

   public String getDescription() {
      return this.description;
   }

   public String getShortDescription() {
      return this.shortDescription;
   }

   public int getBarcodeTypeInt() {
      return this.barcodeType;
   }

   public String getBarcodeFormat() {
      return this.barcodeFormat;
   }

   public boolean isActive() {
      return this.active;
   }

   public boolean isValid() {
      return this.valid;
   }

   public String getActiveText() {
      return this.activeText;
   }

   public String getProductType() {
      return this.productType;
   }

   public String getOperatorId() {
      return this.operatorId;
   }

   public String getAltText() {
      return this.altText;
   }

   public String getExtraText() {
      return this.extraText;
   }

   public long getPurchaseTime() {
      return this.purchaseTime;
   }

   public PaymentResult getProductGroup() {
      return this.productGroup;
   }

   /**
    * The parse happens at most once per instance while it succeeds. On a JSONException the error
    * is logged, null is returned, and the next call tries again.
    */
   public JSONObject getJsonObject() {
      if (this.productJsonObject != null) {
         return this.productJsonObject;
      } else {
         if (this.productJson != null) {
            try {
               this.productJsonObject = new JSONObject(this.productJson);
            } catch (JSONException e) {
               Log.e("BoughtProduct", "could not make product json object");
            }
         }

         return this.productJsonObject;
      }
   }

   public long getFetchTime() {
      return this.fetchTime;
   }

   public long getValidFromTime() {
      // Example: purchaseTime 1,000,000 ms with startOffset 60.0 gives 1,060,000. The default
      // offset of -1 gives purchaseTime minus 1000.
      return this.getPurchaseTime() + (long) (this.getStartOffset() * 1000.0D);
   }

   public long getValidUntilTime() {
      // The end offset counts only when it lies after the start offset. Otherwise the window
      // collapses to the valid-from instant.
      return this.getEndOffset() > this.getStartOffset() ? this.getPurchaseTime() + (long) (this.getEndOffset() * 1000.0D) : this.getValidFromTime();
   }

   public long timeUntilValidFrom(long refTime) {
      // A reference time of zero or below is returned unchanged, so the result is never positive
      // in that case. With valid-from 1,060,000 and refTime 1,000,000, the result is 60,000.
      return refTime > 0L ? this.getValidFromTime() - refTime : refTime;
   }

   public long timeUntilValidUntil(long refTime) {
      return refTime > 0L ? this.getValidUntilTime() - refTime : refTime;
   }

   public boolean isValidAt(long refTime) {
      // Make sure the validity also is true.
      return this.valid && this.timeUntilValidFrom(refTime) > 0L;
   }

   public boolean isUsableAt(long refTime) {
      // Usable while valid, or until the end offset has passed.
      return this.isValidAt(refTime) || this.timeUntilValidUntil(refTime) > 0L;
   }

   // Active text while valid, else the alternative text; the extra text when the chosen one is empty.
   public String getDisplayText(long refTime) {
      String text;
      if (this.isValidAt(refTime)) {
         text = this.getActiveText();
         if (text.isEmpty()) {
            text = this.getAltText();
         }
      } else {
         text = this.getAltText();
      }
      return text.isEmpty() ? this.getExtraText() : text;
   }

   public String getUniqueId() {
      // Once derived, the id is stored in uniqueId and reused on later calls.
      if (this.uniqueId != null && !this.uniqueId.isEmpty()) {
         return this.uniqueId;
      } else {
         if (this.productGroup != null) {
            ArrayList productList = this.productGroup.getItems();
            if (productList != null && !productList.isEmpty()) {
               // indexOf uses equals, which this class does not override, so the match is by
               // identity. Example: the third item of group "T1" gets "T1_2".
               int offset = productList.indexOf(this);
               if (offset >= 0) {
                  this.uniqueId = this.productGroup.getTransactionId() + "_" + offset;
               }
            }
         }

         // Returns an empty string when there is no group, the group list is empty, or this
         // product is not in it.
         return this.uniqueId != null ? this.uniqueId : "";
      }
   }

   public String getPayload() {
      if (this.barcodePayload != null) {
         return this.barcodePayload;
      } else {
         int barcodeType = this.getBarcodeTypeInt();
         // Code39 and Code128 (types 3 and 4) use a short identifier. Every other type gets a
         // colon-separated string of provider, transaction id, name, purchase and valid-from
         // timestamps, and product code, ending in ":iqt".
         if (barcodeType != 3 && barcodeType != 4) {
            SimpleDateFormat format = TIMESTAMP_FORMAT;
            // The time zone is set on every call so that both timestamps render in UTC as
            // yyyyMMddHHmmss.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date purchaseDate = new Date(this.getPurchaseTime());
            Date validDate = new Date(this.getValidFromTime());
            String provider = this.getProductGroup().getPaymentMethod();
            String transactionId = this.getProductGroup().getTransactionId();
            String productName = this.getProductName();
            String purchaseTimestamp = format.format(purchaseDate);
            String validFromTimestamp = format.format(validDate);
            String productCode = this.getProductCode();
            return provider + ":" + transactionId + ":" + productName + ":" + purchaseTimestamp + ":" + validFromTimestamp + ":" + productCode + ":iqt";
         } else if (this.productGroup != null) {
            // Without a group, the ticket code is used instead.
            return this.productGroup.getTransactionId();
         } else {
            return this.getTicketCode();
         }
      }
   }

   public String getProductCode() {
      return this.productCode;
   }

   public double getStartOffset() {
      return this.startOffset;
   }

   public double getEndOffset() {
      return this.endOffset;
   }

   public String getValidFromText() {
      return this.validFromText;
   }

   public String getValidUntilText() {
      return this.validUntilText;
   }

   public boolean hasValidUntil() {
      // validUntilSeconds defaults to 0.0, so this is true unless NaN was explicitly set.
      return Double.isNaN(this.validUntilSeconds) == false;
   }

   public int getSequenceNumber() {
      return this.sequenceNumber;
   }

   public double getLengthSeconds() {
      return this.lengthSeconds;
   }

   public String getNfcData() {
      return this.nfcData;
   }

   static {
      TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
   }
}
