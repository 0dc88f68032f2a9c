/*
 * A developer test screen with three buttons: one opens a single-choice dialog of qari labels, and
 * the other two open SearchActivity and SearchTestActivity. The index chosen in the dialog is kept
 * in selectedPosition, so reopening the dialog shows the last choice checked.
 */
package com.dalvavik.qurantestbed.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.dalvavik.qurantestbed.R;

public class DevTestActivity extends AppCompatActivity implements View.OnClickListener {

    private String[] qariArray = {"Qari 1", "Qari 2", "Qari 3", "Qari 4"};

    /**
     * Held only in this field, so it resets to 0 when the activity is recreated.
     */
    private int selectedPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        findViewById(R.id.listDialogBt).setOnClickListener(this);
        findViewById(R.id.searchPageBt).setOnClickListener(this);
        findViewById(R.id.searchTestBt).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.listDialogBt: showSelectionDialog(); break;
            case R.id.searchPageBt: goToSearchActivity(); break;
            case R.id.searchTestBt: goToSearchTestActivity(); break;
        }
    }

    private void showSelectionDialog (){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Qari");

        // Choosing an item shows its label as a short toast and remembers its index; with no
        // buttons set, the dialog stays open until it is dismissed.
        builder.setSingleChoiceItems(qariArray, selectedPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                showToast(qariArray[position], true);
                selectedPosition = position;
            }
        });
        AlertDialog dialog = builder.create();
        // Scrolls the list so the checked item is visible when the dialog opens.
        dialog.getListView().setSelection(selectedPosition);

        dialog.show();
    }

    private void goToSearchActivity() {
        startActivity(new Intent(DevTestActivity.this, SearchActivity.class));
    }

    private void goToSearchTestActivity() {
        startActivity(new Intent(DevTestActivity.this, SearchTestActivity.class));
    }

    private void showToast(String message, boolean success) {
        // A success value of true gives a short toast and false gives a long one.
        Toast.makeText(this, message, (success) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
