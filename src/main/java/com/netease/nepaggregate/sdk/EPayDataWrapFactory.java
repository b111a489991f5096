/*
 * Packs a pay string and a JSON block of card options into one string, and splits such a string
 * back into its two parts. wrap writes the EPAYHEAD marker, then the JSON length as eight
 * zero-padded digits, then the JSON, then the pay string. resolveWrapPayData reads that length
 * field to cut the two parts out again.
 */
package com.netease.nepaggregate.sdk;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付凭证加工工厂类
 */
public class EPayDataWrapFactory {
   public static final int LEN = 8;
   public static final int LEN_STRING_COUNT = 8;
   public static final String HEAD = "EPAYHEAD";
   public static final int HEAD_LEN = HEAD.length();
   public static final String ADD_CARD_MODE = "addCardMode";
   public static final String QUICK_PAY_ID = "quickPayId";

   public EPayDataWrapFactory() {
   }

   public static String[] resolveWrapPayData(@NonNull String payData) {
      if (payData == null) return null;

      String[] result = new String[2];

      if (payData.startsWith(HEAD) && payData.length() > (HEAD_LEN + LEN_STRING_COUNT)) {
         // Example: for JSON "{}" and pay data P the packed string is EPAYHEAD00000002{}P. The
         // length field reads 2, so result[1] is "{}" and result[0] is P. A non-numeric length
         // field throws NumberFormatException.
         int length = Integer.valueOf(payData.substring(HEAD_LEN, HEAD_LEN + LEN_STRING_COUNT));
         result[0] = payData.substring(HEAD_LEN + LEN_STRING_COUNT + length);
         result[1] = payData.substring(HEAD_LEN + LEN_STRING_COUNT, HEAD_LEN + LEN_STRING_COUNT + length);
      } else {
         // A string without the head, or one no longer than the head plus the length field, is
         // returned whole in result[0], and result[1] stays null.
         result[0] = payData;
      }

      return result;
   }

   public static String wrap(String data, String prefix) {
      return new StringBuilder("EPAYHEAD").append(String.format("%08d", data.length())).append(data).append(prefix).toString();
   }

   public static String wrap(@NonNull String payData, boolean addCardMode, String cardTokenId) {
      JSONObject object = new JSONObject();
      try {
         object.put(ADD_CARD_MODE, addCardMode);
         object.put(QUICK_PAY_ID, cardTokenId);
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return wrap(object.toString(), payData);
   }
}
