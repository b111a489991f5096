/*
 * Immutable holder pairing a device id with a type label derived from a boolean: "mobile" when
 * isMobile is true, otherwise "pc", plus an extra flag kept as given.
 */
package app.gaming.notify;

public final class ClientTypeInfo {
   public final String deviceId;
   public final String deviceType;
   public final boolean flag;

   public ClientTypeInfo(String deviceId, boolean isMobile, boolean extra) {
      this.deviceId = deviceId;
      String type;
      if (isMobile) {
         type = "mobile";
      } else {
         type = "pc";
      }

      this.deviceType = type;
      this.flag = extra;
   }
}
