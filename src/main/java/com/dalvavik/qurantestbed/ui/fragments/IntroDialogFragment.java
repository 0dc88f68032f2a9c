/*
 * Shows a string resource as styled HTML inside a dialog's WebView, with white text on black or
 * black text on white depending on key_darkmode. The arguments carry the string resource ID under
 * INTRO and a flag under ACT. When that flag is true, the host window's fullscreen flag is cleared
 * while the dialog's view exists and set again in onDestroyView.
 */
package com.dalvavik.qurantestbed.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dalvavik.qurantestbed.R;

public class IntroDialogFragment extends DialogFragment {

    private int introID;
    private boolean isInNightMode = false;
    private boolean isFromQuranActivity = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null. A missing INTRO reads as 0, which getString in
        // onViewCreated cannot resolve and will throw on.
        introID = getArguments().getInt("INTRO");
        isFromQuranActivity = getArguments().getBoolean("ACT");

        isInNightMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("key_darkmode", false);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The light layout is always used; night mode takes effect only through the HTML colours
        // set in onViewCreated.
        return inflater.inflate(R.layout.activity_muqaddimah_light, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Requested here, before the dialog's content view is set, because window features cannot
        // be requested after that.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        WebView wv = view.findViewById(R.id.dialogWV);

        if(isFromQuranActivity) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        String fontColor = isInNightMode ? "#fff" : "#000";
        String bgColor = isInNightMode ? "#000" : "#fff";


        // The resource text is inserted as raw HTML, so markup inside the string is rendered.
        // With a base URL the data is not parsed as a URL, so the '#' of the colours does not cut
        // the page short.
        wv.loadDataWithBaseURL(null, "<html><head><style type=\"text/css\">body{text-align: justify;color: " + fontColor + "; background-color:" + bgColor + ";}" +
                "</style></head>"
                + "<body>"
                + getString(introID)
                + "</body></html>", "text/html; charset=utf-8", "UTF-8", null);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the clear in onViewCreated so the host returns to fullscreen when the
        // dialog's view goes away.
        if(isFromQuranActivity) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

}
