/*
 * Each activity built on this class registers with the shared pay context when created and
 * unregisters when destroyed, so the context can finish any that are still open.
 */
package com.netease.nepaggregate.sdk;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**
 * 基础类
 */
public class BaseActivity extends FragmentActivity{
   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      NEPAggregatePayContext.getInstance().addCloseable(this);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      NEPAggregatePayContext.getInstance().removeCloseable(this);
   }
}
