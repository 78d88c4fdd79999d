/*
 * Mutable record filled through setters, for data about one segment of a multi-segment payload;
 * the last-segment flag is its only getter here.
 */
package pdf417;

public final class Pdf417Metadata {

  private int segmentIndex;
  private String fileId;
  private boolean lastSegment;
  /**
   * -1 marks segmentCount, timestamp, fileSize and modifiedTime as not yet set; the other fields
   * start at Java defaults.
   */
  private int segmentCount = -1;
  private String sender;
  private String optionalData;
  private long timestamp = -1L;
  private String fileName;
  private int fileSize = -1;
  private long modifiedTime = -1L;
  private int[] blockSizes;

  public boolean isLastSegment() {
    return lastSegment;
  }

  public void setOptionalData(String data) {
    this.optionalData = data;
  }

  public void setSegmentCount(int segmentCount) {
    this.segmentCount = segmentCount;
  }

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }

  public void setBlockSizes(int[] blockSizes) {
    // Keeps the caller's array itself, so later changes to that array show through here.
    this.blockSizes = blockSizes;
  }

  public void setSegmentIndex(int segmentIndex) {
    this.segmentIndex = segmentIndex;
  }

  public void setLastSegment(boolean lastSegment) {
    this.lastSegment = lastSegment;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setSender(String sender) {
    this.sender = sender;
  }

  public void setFileSize(int fileSize) {
    this.fileSize = fileSize;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setModifiedTime(long modifiedTime) {
    this.modifiedTime = modifiedTime;
  }

}
