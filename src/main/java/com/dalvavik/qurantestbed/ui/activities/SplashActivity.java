/*
 * Starts MainActivity at once and finishes, setting no layout of its own, so it never remains on
 * the back stack.
 */
package com.dalvavik.qurantestbed.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Intent mainIntent = new Intent(this, MainActivity.class);
      startActivity(mainIntent);
      finish();
   }
}
