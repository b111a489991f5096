package app.gaming.input.keymap;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.log.Logger;

/**
 * 功能槽匹配器。
 *
 * <p>每个功能有独立的前缀和独立的槽位池（最多99个），
 * 通过前缀从显示名称中解析槽位编号。
 */
public class KeySlotMatcher {

  /**
   * 前缀，用于匹配功能槽
   */
  @NonNull
  public final String prefix;

  /**
   * 功能槽正则表达式（前缀后跟数字）
   */
  @NonNull
  public final Pattern numberPattern;

  /**
   * 槽位使用状态（索引 0-98 对应槽位 1-99）
   */
  public final boolean[] slots = new boolean[99];

  /**
   * 下一个可能空闲的槽位索引（从 0 开始）
   */
  public int firstFreeSlot = 0;


  public KeySlotMatcher(@NonNull String prefix) {
    this.prefix = prefix;
    // The pattern must match the whole name: the prefix, then digits only. With prefix "K", "K12"
    // gives 12, but "K12a" and "xK12" give no match.
    this.numberPattern = Pattern.compile("^" + prefix + "(\\d+)$");
  }

  /**
   * 释放槽位
   *
   * @param slotIndex 槽位编号（1-99）
   */
  public final void release(int slotIndex) {
    if (slotIndex >= 1 && slotIndex <= 99) {
      // Slot n is stored at index n-1. Numbers outside 1-99 are ignored.
      slots[slotIndex - 1] = false;
      // 更新 firstFreeSlot，使其指向最小的空闲槽位
      if (firstFreeSlot > slotIndex - 1) {
        firstFreeSlot = slotIndex - 1;
      }
    }
  }

  /**
   * 从显示名称中解析槽位编号
   *
   * @param showName 显示名称（前缀加编号）
   * @return 槽位编号，-1表示解析失败
   */
  public final int parseSlotIndex(@Nullable String showName) {
    // Names no longer than the prefix return -1 before the pattern is tried.
    if (showName == null || showName.length() <= prefix.length()) {
      return -1;
    }
    Matcher matcher = numberPattern.matcher(showName);
    if (matcher.find()) {
      String numStr = matcher.group(1);
      if (!TextUtils.isEmpty(numStr)) {
        try {
          // A digit run too long for int makes parseInt throw. That is logged and -1 is returned.
          // The result is not checked against 1-99.
          return Integer.parseInt(numStr);
        } catch (Exception e) {
          Logger.error(e);
        }
      }
    }
    return -1;
  }

  /**
   * 从键映射中获取槽位（仅处理类型为 15 的键映射项）
   *
   * @param keyMap 键映射
   * @return 槽位编号，-1 表示未找到
   */
  public final int getSlotIndex(@Nullable KeyMappingItem keyMap) {
    // Items whose type is not 15 have no slot and yield -1.
    if (keyMap == null || keyMap.type() != 15) {
      return -1;
    }
    return parseSlotIndex(keyMap.display);
  }
}
