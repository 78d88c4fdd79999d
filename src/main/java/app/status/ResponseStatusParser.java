/*
 * Turns a server Response2 into a ResponseStatus holding a numeric code, the server's error code
 * text, optional details and a message. parse splits the response description into those parts and
 * translates the leading error code through a static table, falling back to 24 for rejected
 * responses and -1 otherwise. ofCode builds a status from a bare code and supplies defaultStatus.
 * When read through getCode, a status rewrites code 5 to 30 unless its tag is register or login.
 */
package app.status;

import app.model.Response2;

import java.io.Serializable;
import java.util.HashMap;

public abstract class ResponseStatusParser {
   // Maps server error codes to internal status codes.
   private static HashMap errorCodes = new HashMap();
   public static final ResponseStatus defaultStatus;

   static {
      Integer code9 = 9;
      Integer code5 = 5;
      Integer code8193 = 8193;
      Integer code1001 = 1001;
      errorCodes.put("E0103", 29);
      errorCodes.put("E1112", 15);
      errorCodes.put("E1701", 8);
      errorCodes.put("E1002", code9);
      errorCodes.put("E1102", code9);
      errorCodes.put("E1702", code9);
      errorCodes.put("E2102", code9);
      errorCodes.put("E2110", code9);
      errorCodes.put("E2202", code9);
      errorCodes.put("R2110", 31);
      errorCodes.put("E2103", 7);
      errorCodes.put("E1103", code5);
      errorCodes.put("E2203", code5);
      errorCodes.put("E2403", code5);
      errorCodes.put("E2503", code5);
      errorCodes.put("E3503", code5);
      errorCodes.put("E3603", code5);
      errorCodes.put("E3703", code5);
      errorCodes.put("E1203", code5);
      errorCodes.put("E1303", code5);
      errorCodes.put("E1003", code8193);
      errorCodes.put("E1403", code8193);
      errorCodes.put("E1310", code1001);
      errorCodes.put("E3510", code1001);
      errorCodes.put("R0210", 27);
      errorCodes.put("R1119", 18);
      errorCodes.put("R1120", 14);
      errorCodes.put("R1121", 19);
      errorCodes.put("R1122", 20);
      errorCodes.put("R3710", 17);
      errorCodes.put("APP0000", 1);
      errorCodes.put("APP0001", 30);
      errorCodes.put("APP0002", 8194);
      // Built after the table is filled: code 0, empty error code and message, null details.
      defaultStatus = ofCode(0);
   }

   public static ResponseStatus ofCode(int code) {
      ResponseStatus status = new ResponseStatus();
      status.code = code;
      return status;
   }

   // The description has the form "<errorCode> [<details> ...:] <message>".
   public static ResponseStatus parse(Response2 response) {
      ResponseStatus status = new ResponseStatus();
      status.code = response.getInternalErrCode();
      String description = response.getDescription();
      // Code 8194 keeps the whole description as the message without splitting it, so errorCode
      // stays empty and details stay null.
      if (status.code == 8194) {
         status.message = description;
      } else if (description != null && !description.isEmpty()) {
         StringBuilder builder = new StringBuilder(description);
         // The error code is the text before the first space; a description with no space, or one
         // that starts with a space, gets code -1 and an empty message.
         int index = builder.indexOf(" ");
         if (index > 0) {
            status.errorCode = builder.substring(0, index);
            builder.delete(0, index);
            // The builder now starts with a space, so a colon is never at index 0; words before
            // the first colon become details, and any later colon stays in the message.
            index = builder.indexOf(":");
            if (index > 0) {
               status.details = builder.substring(0, index).trim().split(" ");
               builder.delete(0, index + 1);
            }

            // For "E1103 f1 f2: Bad input" this gives errorCode "E1103", details [f1, f2], message
            // "Bad input", and code 5 from the table.
            status.message = builder.toString().trim();
            // A code missing from the table becomes 24 for a rejected response, else -1; in both
            // cases the response's internal code is replaced.
            Object mappedCode = errorCodes.get(status.errorCode);
            if (mappedCode != null) {
               status.code = (Integer)mappedCode;
            } else if (response.isRejected()) {
               status.code = 24;
            } else {
               status.code = -1;
            }
         } else {
            status.code = -1;
         }
      }

      return status;
   }

   public static class ResponseStatus implements Serializable {
      private int code = 0;
      private String[] details;
      private String errorCode = "";
      private String message = "";
      private Response2 payload = null;
      private String tag = "none";

      // Code 5 outside of registration and login is reported as 30.
      public int getCode() {
         // The rewrite is stored in the field, so toString prints 5 before getCode has run and 30
         // afterwards.
         if (this.code == 5 && !this.tag.equals("register")) {
            String currentTag = this.tag;
            if (!currentTag.equals("login")) {
               this.code = 30;
               return this.code;
            }
         }

         return this.code;
      }

      public String[] getDetails() {
         return this.details;
      }

      public String getErrorCode() {
         return this.errorCode;
      }

      public String getFullMessage() {
         // With message "Bad input" and details [f1, f2] this returns "Bad input:\n  f1\n  f2\n";
         // with no details it returns the message alone.
         StringBuilder builder = new StringBuilder(this.message);
         String[] detailLines = this.details;
         if (detailLines != null && detailLines.length > 0) {
            builder.append(":\n");
            detailLines = this.details;
            int count = detailLines.length;

            for(int i = 0; i < count; ++i) {
               builder.append("  ");
               builder.append(detailLines[i]);
               builder.append("\n");
            }
         }

         return builder.toString();
      }

      public String getMessage() {
         return this.message;
      }

      public String toString() {
         StringBuilder builder = new StringBuilder();
         builder.append("Code = ");
         builder.append(this.code);
         builder.append(", ");
         builder.append(this.message);
         return builder.toString();
      }
   }
}
