package app.model;

import java.io.Serializable;

/**
 * A file payload with its MIME type. The byte array is stored and returned as given, so later
 * changes to it by a caller show here; data starts null and contentType empty. The MIME type is
 * kept in the field fileName so that the serialized form stays as it was.
 */
public class Attachment implements Serializable{
    private static final long serialVersionUID = 8124280782917333723L;
    private String fileName;
    private byte[] data;
    private String contentType;

    public Attachment() {
        super();
        data = null;
        contentType = "";
    }

    public byte[] getData() {
        return data;
    }

    public String getMimeType() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setMimeType(String mimeType) {
        this.fileName = mimeType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
